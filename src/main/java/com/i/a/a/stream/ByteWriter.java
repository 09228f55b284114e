/*
 * Contract for a positioned byte sink whose written data is read back with toByteArray;
 * ByteBufferWriter implements it.
 */
package com.i.a.a.stream;

import java.io.IOException;

public interface ByteWriter {
    void writeByte(byte b);

    void writeBytes(byte[] src);

    int position();

    void skip(int length);

    /**
     * 获取数据
     */
    byte[] toByteArray();

    void ensureCapacity(int capacity);

    /**
     * 关闭输出流
     */
    void close() throws IOException;
}
