/*
 * Wraps an InputStream and counts the bytes read or skipped, so position reports the offset since
 * construction or since the last successful reset.
 */
package com.i.a.a.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 计数输入流
 */
public class CountingInputStream extends FilterInputStream implements RewindableInputStream {
    private int count;

    public CountingInputStream(InputStream in) {
        super(in);
        try {
            // Tries to rewind the wrapped stream to its mark; if that throws, reading goes on from
            // the stream's current place.
            in.reset();
        } catch (IOException e) {
            // reset failure is ignored
        }
    }

    @Override
    public byte readByte() throws IOException {
        // At end of stream read returns -1, which becomes byte -1 and still counts as one byte.
        byte b = (byte) read();
        count++;
        return b;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int readResult = super.read(buffer, byteOffset, byteCount);
        // Max keeps the -1 end-of-stream result from lowering the count.
        count += Math.max(0, readResult);
        return readResult;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        count = 0;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = super.skip(byteCount);
        count += skipped;
        return skipped;
    }

    @Override
    public int position() {
        return count;
    }

    @Override
    public InputStream toInputStream() throws IOException {
        return this;
    }
}
