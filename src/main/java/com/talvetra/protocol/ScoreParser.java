/*
 * Parser stored in ScoreMessage.parser; each call runs ScoreMessage's stream constructor, and
 * ScoreMessageBuilder.mergeFromStream reads through it.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class ScoreParser
  extends AbstractParser
{
  @Override
  public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return new ScoreMessage(input, extensionRegistry, (byte) 0);
  }
}
