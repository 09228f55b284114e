/*
 * Parses MessageInfo from a CodedInputStream by invoking its decoding constructor; a failure
 * surfaces as InvalidProtocolBufferException carrying the partly filled message.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class MessageInfoParser extends AbstractParser {
    @Override
    public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new MessageInfo(input, extensionRegistry, (byte) 0);
    }
}
