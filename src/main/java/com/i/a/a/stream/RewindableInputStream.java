/*
 * Contract for byte streams that can rewind to their start, report how many bytes were consumed
 * and hand out a plain InputStream view.
 */
package com.i.a.a.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流倒回
 */
public interface RewindableInputStream {
    byte readByte() throws IOException;

    void reset() throws IOException;

    int position();

    int read(byte[] dest, int offset, int length) throws IOException;

    /**
     * 返回剩余字节数
     */
    int available() throws IOException;

    long skip(long n) throws IOException;

    void close() throws IOException;

    InputStream toInputStream() throws IOException;
}
