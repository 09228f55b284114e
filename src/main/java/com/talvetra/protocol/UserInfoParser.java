/*
 * Supplies the Parser behind UserInfo.PARSER, handing all stream parsing to UserInfo's
 * package-visible parsing constructor.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class UserInfoParser extends AbstractParser {
    UserInfoParser() {
    }

    @Override
    public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // The byte only selects that overload; on malformed input, the thrown exception carries
        // the partly read message.
        return new UserInfo(input, extensionRegistry, (byte) 0);
    }
}
