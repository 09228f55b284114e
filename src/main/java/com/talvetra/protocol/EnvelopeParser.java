/*
 * Connects `Envelope.PARSER` to the `Envelope` stream constructor, which does all tag reading and
 * attaches any partial result to a thrown exception.
 */
package com.talvetra.protocol;

import com.google.protobuf.InvalidProtocolBufferException;

final class EnvelopeParser extends com.google.protobuf.AbstractParser {
  @Override
  public final Object parsePartialFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return new Envelope(input, extensionRegistry, (byte) 0);
  }
}
