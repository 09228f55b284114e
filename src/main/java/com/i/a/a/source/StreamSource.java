/*
 * Wraps the plain InputStream a subclass opens in a CountingInputStream, adding position tracking;
 * open is final, so subclasses cannot skip the wrapping.
 */
package com.i.a.a.source;

import com.i.a.a.stream.CountingInputStream;
import com.i.a.a.stream.RewindableInputStream;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamSource implements DataSource {

    @Override
    public final synchronized RewindableInputStream open() throws IOException {
        return new CountingInputStream(openStream());
    }

    protected abstract InputStream openStream() throws IOException;
}
