/*
 * Reads a ByteBuffer through the RewindableInputStream contract, using the buffer's own position
 * as the stream position and rewinding by setting it to 0.
 */
package com.i.a.a.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferInputStream implements RewindableInputStream {
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
        ((Buffer) buffer).position(0);
    }

    @Override
    public long skip(long n) throws IOException {
        ((Buffer) buffer).position((int) (buffer.position() + n));
        return n;
    }

    @Override
    public byte readByte() throws IOException {
        return buffer.get();
    }

    @Override
    public void reset() throws IOException {
        ((Buffer) buffer).position(0);
    }

    @Override
    public int position() {
        return buffer.position();
    }

    @Override
    public int read(byte[] dest, int offset, int length) throws IOException {
        // Copies exactly length bytes, or throws BufferUnderflowException when fewer remain; it
        // never makes a short read.
        buffer.get(dest, offset, length);
        return length;
    }

    @Override
    public int available() throws IOException {
        return buffer.limit() - buffer.position();
    }

    @Override
    public InputStream toInputStream() throws IOException {
        // Wraps the whole backing array from index 0, ignoring the current position.
        return new ByteArrayInputStream(buffer.array());
    }

    @Override
    public void close() throws IOException {

    }
}
