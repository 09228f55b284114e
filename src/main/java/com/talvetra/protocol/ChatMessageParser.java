/*
 * Backs ChatMessage.PARSER: each parsePartialFrom decodes one ChatMessage through its stream
 * constructor, which attaches the partly read message to any exception it throws.
 */
package com.talvetra.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;

final class ChatMessageParser extends AbstractParser {
  @Override
  public final Object parsePartialFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return new ChatMessage(
        input,
        extensionRegistry,
        (byte) 0);
  }
}
