package com.talvetra.protocol;

import com.google.protobuf.MapEntry;
import com.google.protobuf.WireFormat;

/**
 * PageMessageBuilder passes this to MapField.emptyMapField and MapField.newMapField whenever labels is still null.
 */
final class TextFieldInfos {
	// Default entry for the string-to-int32 map field.
	static final MapEntry labelsEntryDefault = MapEntry.newDefaultInstance(ProtoDescriptors.notifyEntryDescriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT32, Integer.valueOf(0));
}
