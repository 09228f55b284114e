/*
 * Parser that builds Disconnect messages straight from a coded stream; Disconnect's PARSER field
 * holds it.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class DisconnectParser extends AbstractParser {

    @Override
    public final Object parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // AbstractParser's parseFrom methods call this and then check initialization themselves.
        return new Disconnect(input, extensionRegistry, (byte) 0);
    }
}
