package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Every parse builds a new SessionInfo through the stream constructor; a failure carries the
 * partly read message.
 */
final class SessionInfoParser extends AbstractParser {
    @Override
    public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new SessionInfo(input, extensionRegistry, (byte) 0);
    }
}
