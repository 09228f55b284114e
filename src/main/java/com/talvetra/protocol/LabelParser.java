/*
 * Parser stored in LabelMessage.parser; each parsePartialFrom call builds a LabelMessage by
 * running its stream constructor over the input.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class LabelParser
  extends AbstractParser
{
  @Override
  public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return new LabelMessage(input, extensionRegistry, (byte) 0);
  }
}
