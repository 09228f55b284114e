/*
 * Holds the shared default map entry (string key, int32 value) used to parse, size, write and
 * merge the attributes map of MsgInfo.
 */
package com.talvetra.protocol;

import com.google.protobuf.MapEntry;
import com.google.protobuf.WireFormat;

final class MsgInfoDescriptors {

    static final MapEntry<String, Integer> mapEntryDefault =
            MapEntry.newDefaultInstance(ProtoDescriptors.msgEntryDescriptor,
                    WireFormat.FieldType.STRING,
                    "",
                    WireFormat.FieldType.INT32,
                    0);
}
