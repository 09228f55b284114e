package com.talvetra.protocol;

import com.google.protobuf.MapEntry;
import com.google.protobuf.WireFormat;

final class ChatMessageDescriptors {
    /**
     * Shared prototype entry for the attributes map; keys and values are strings.
     */
    static final MapEntry mapEntryDefault = MapEntry.newDefaultInstance(ProtoDescriptors.notificationEntryDescriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
}
