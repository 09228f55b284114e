package com.talvetra.protocol;

import com.google.protobuf.bu;
import com.google.protobuf.ek;

/**
 * PageMessageBuilder passes this to bw.a and bw.b whenever labels is still null.
 */
final class TextFieldInfos {
	// Default entry for the string-to-int32 map field.
	static final bu textFieldInfo = bu.a(ProtoDescriptors.notifyEntryDescriptor, ek.a_2.STRING, "", ek.a_2.INT32, Integer.valueOf(0));
}
