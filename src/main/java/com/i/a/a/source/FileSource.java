/*
 * Reads a file given by path; each open makes a new rewindable file stream, so callers get
 * independent positions.
 */
package com.i.a.a.source;

import com.i.a.a.stream.RewindableFileInputStream;
import com.i.a.a.stream.RewindableInputStream;

import java.io.File;
import java.io.IOException;

public class FileSource implements DataSource {
    private final File file;
    private RewindableInputStream stream;

    public FileSource(String filePath) {
        // A missing file only fails at open.
        this.file = new File(filePath);
    }

    @Override
    public synchronized RewindableInputStream open() throws IOException {
        return new RewindableFileInputStream(file);
    }
}
