/*
 * Adapts the Header stream constructor to protobuf's AbstractParser, which builds its parseFrom
 * variants on this partial parse and adds the initialization check.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class HeaderParser extends AbstractParser {
    @Override
    public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        return new Header(input, extensionRegistryLite, (byte) 0);
    }
}
