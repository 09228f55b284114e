/*
 * Backs MsgInfo.PARSER: each parsePartialFrom call builds a new MsgInfo through its stream
 * constructor, and MsgInfoBuilder's stream merge relies on it too.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class MsgInfoParser
        extends AbstractParser<MsgInfo> {

    @Override
    public final MsgInfo parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new MsgInfo(input, extensionRegistry);
    }
}
