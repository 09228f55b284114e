package com.talvetra.protocol;

import com.google.protobuf.as;
import com.google.protobuf.bl;
import com.google.protobuf.u;

final class RequestParser
        extends
        com.google.protobuf.c_2 {

    @Override
    public final Object parsePartialFrom(final u input, final as extensionRegistry)
            throws bl {
        // Each parse builds a new Request straight from the input and registry.
        return new Request(input, extensionRegistry, (byte) 0);
    }
}
