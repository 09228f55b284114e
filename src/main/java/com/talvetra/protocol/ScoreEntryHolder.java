/*
 * Default scores map entry, an empty string key and a zero int32 value, shared by ScoreMessage and
 * its builder.
 */
package com.talvetra.protocol;

import com.google.protobuf.MapEntry;
import com.google.protobuf.WireFormat;

final class ScoreEntryHolder
{
  static final MapEntry entryDefaults = MapEntry.newDefaultInstance(ProtoDescriptors.remainEntryDescriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT32, Integer.valueOf(0));
}
