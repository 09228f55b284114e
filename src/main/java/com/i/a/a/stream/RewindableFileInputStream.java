/*
 * Rewinds a file stream by closing it and opening the file again, since FileInputStream offers no
 * mark to return to.
 */
package com.i.a.a.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RewindableFileInputStream extends DelegatingInputStream {
    private final File file;

    public RewindableFileInputStream(File file) throws IOException {
        super(new CountingInputStream(new FileInputStream(file)));
        this.file = file;
    }

    @Override
    public void reset() throws IOException {
        delegate.close();
        // The fresh CountingInputStream restarts position at 0.
        delegate = new CountingInputStream(new FileInputStream(file));
    }
}
