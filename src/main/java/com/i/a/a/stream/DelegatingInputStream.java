/*
 * Forwards every RewindableInputStream call to a delegate held in a protected, replaceable field,
 * so subclasses such as RewindableFileInputStream can swap the underlying stream.
 */
package com.i.a.a.stream;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream implements RewindableInputStream {
    protected RewindableInputStream delegate;

    public DelegatingInputStream(RewindableInputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public long skip(long n) throws IOException {
        return delegate.skip(n);
    }

    @Override
    public byte readByte() throws IOException {
        return delegate.readByte();
    }

    @Override
    public void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public int position() {
        return delegate.position();
    }

    @Override
    public int read(byte[] dest, int offset, int length) throws IOException {
        return delegate.read(dest, offset, length);
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public InputStream toInputStream() throws IOException {
        // Calls this object's reset, which a subclass may override to replace the delegate. The
        // delegate is therefore read only afterwards, and the returned stream starts where that
        // reset leaves it.
        reset();
        return delegate.toInputStream();
    }
}
