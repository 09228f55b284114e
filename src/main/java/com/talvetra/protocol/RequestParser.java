/*
 * Adapts Request's package-visible parsing constructor to the protobuf Parser interface, so the
 * AbstractParser parse methods produce Request instances.
 */
package com.talvetra.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;

final class RequestParser
        extends
        com.google.protobuf.AbstractParser {

    @Override
    public final Object parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Errors come out as InvalidProtocolBufferException carrying the partly parsed Request.
        return new Request(input, extensionRegistry, (byte) 0);
    }
}
