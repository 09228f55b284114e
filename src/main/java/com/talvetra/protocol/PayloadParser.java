/*
 * Adapts the PayloadMessage stream constructor to protobuf's AbstractParser, which derives its
 * parseFrom variants from this partial parse.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class PayloadParser extends AbstractParser {

    @Override
    public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        return new PayloadMessage(input, extensionRegistryLite, (byte) 0);
    }
}
