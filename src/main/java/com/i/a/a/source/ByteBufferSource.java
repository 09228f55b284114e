/*
 * Serves a ByteBuffer from a subclass as a rewindable stream; each open rewinds that buffer to 0,
 * so streams over one buffer share its position.
 */
package com.i.a.a.source;

import com.i.a.a.stream.ByteBufferInputStream;
import com.i.a.a.stream.RewindableInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class ByteBufferSource implements DataSource {
    public abstract ByteBuffer getByteBuffer();

    @Override
    public RewindableInputStream open() throws IOException {
        return new ByteBufferInputStream(getByteBuffer());
    }
}
