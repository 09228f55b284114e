/*
 * Backs MessageData.PARSER: each parsePartialFrom call builds a new MessageData by running its
 * stream-reading constructor on the given input.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class MessageDataParser
        extends AbstractParser<MessageData> {

    @Override
    public final MessageData parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new MessageData(input, extensionRegistry);
    }
}
