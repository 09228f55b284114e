/*
 * Writes bytes into a little-endian heap ByteBuffer that starts at 10240 bytes. ensureCapacity
 * either swaps in a larger empty buffer or clears the current one, so writing restarts at position
 * 0 either way.
 */
package com.i.a.a.stream;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferWriter implements ByteWriter {
    protected ByteBuffer buffer;

    public ByteBufferWriter() {
        ensureCapacity(10240);
    }


    @Override
    public void writeByte(byte b) {
        buffer.put(b);
    }

    @Override
    public void writeBytes(byte[] bs) {
        buffer.put(bs);
    }

    @Override
    public int position() {
        return buffer.position();
    }

    @Override
    public void skip(int length) {
        ((Buffer) buffer).position(length + position());
    }

    @Override
    public void close() {
    }

    @Override
    public byte[] toByteArray() {
        // Returns the full backing array, sized to capacity, including bytes past position.
        return buffer.array();
    }

    @Override
    public void ensureCapacity(int minimumCapacity) {
        if (buffer == null || minimumCapacity > buffer.capacity()) {
            buffer = ByteBuffer.allocate(minimumCapacity);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        ((Buffer) buffer).clear();
    }

}
