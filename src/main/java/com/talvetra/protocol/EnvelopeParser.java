package com.talvetra.protocol;

import com.google.protobuf.bl;

/**
 * Each call parses into a new Envelope. The extra byte only picks the constructor overload.
 */
final class EnvelopeParser extends com.google.protobuf.c_2 {
  @Override
  public final Object parsePartialFrom(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
      throws bl {
    return new Envelope(input, extensionRegistry, (byte) 0);
  }
}
