package com.talvetra.protocol;

import com.google.protobuf.as;
import com.google.protobuf.bl;
import com.google.protobuf.c_2;
import com.google.protobuf.u;

/**
 * Each call builds a new ChatMessage directly from the input.
 */
final class ChatMessageParser extends c_2 {
  @Override
  public final Object parsePartialFrom(
      u input,
      as extensionRegistry)
      throws bl {
    return new ChatMessage(
        input,
        extensionRegistry,
        (byte) 0);
  }
}
