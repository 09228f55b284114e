/*
 * Stores cached responses as files in one directory, two per URL: the key from the key generator
 * plus ".0" for data and ".1" for metadata. Each file lookup recreates the directory if needed and
 * then trims it, so the size limit is checked on every lookup rather than on writes. Trimming
 * removes the least recently modified files first.
 */
package com.garvolia.common.android.cache;

import com.garvolia.common.android.util3.CollectionUtil;
import com.garvolia.common.android.util2.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

public class DiskCache implements Cache {

    /**
     * 2 GiB; the long cast keeps the product from overflowing int, since 2^31 does not fit in an
     * int.
     */
    private static final long DEFAULT_MAX_SIZE = (long) 2 * 1024 * 1024 * 1024;
    private static final KeyGenerator DEFAULT_KEY_GENERATOR = url -> defaultKey(url);

    private final File cacheDir;
    private final KeyGenerator keyGenerator;
    private final long maxSize;

    private static String defaultKey(final HttpUrl url) {
        return HashUtils.md5(url.toString());
    }

    public DiskCache(File cacheDir) {
        this(cacheDir, DEFAULT_KEY_GENERATOR, DEFAULT_MAX_SIZE);
    }

    public DiskCache(File cacheDir, long maxSize) {
        this(cacheDir, DEFAULT_KEY_GENERATOR, maxSize);
    }

    public DiskCache(File cacheDir, KeyGenerator keyGenerator, long maxSize) {
        this.cacheDir = cacheDir;
        this.keyGenerator = keyGenerator;
        this.maxSize = maxSize;

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    public File getDataFile(final HttpUrl url) throws IOException {
        ensureDirectory();
        // Only a path is built; the file may not exist yet. Trimming runs afterwards and counts
        // every file in the directory.
        final File result = new File(cacheDir, keyGenerator.generate(url) + ".0");
        trimToSize();
        return result;
    }

    @Override
    public File getMetadataFile(HttpUrl url) throws IOException {
        ensureDirectory();

        File result = new File(cacheDir, keyGenerator.generate(url) + ".1");
        trimToSize();
        return result;
    }

    private void ensureDirectory() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    // once the cache is over its maximum size, deletes the oldest files until it is at half of it
    private void trimToSize() {
        final List<File> files = new ArrayList<>(Arrays.asList(cacheDir.listFiles()));
        long length = CollectionUtil.sumOf(files, DiskCache::fileLength);
        if (length > maxSize) {
            // Sorted by ascending last-modified time, so the oldest files are deleted first.
            // Example: with a 2 GiB maximum and 2.5 GiB on disk, files are deleted until 1 GiB or
            // less remains.
            Collections.sort(files, DiskCache::compareByModified);
            final long threshold = maxSize / 2;
            while (length > threshold && files.size() > 0) {
                File toRemove = files.remove(0);
                long removedLength = toRemove.length();
                // A failed delete still drops the file from the list but leaves length unchanged,
                // so the loop ends either at the threshold or when the list is empty.
                if (toRemove.delete()) {
                    length -= removedLength;
                }
            }
        }
    }

    private static Long fileLength(File file) {
        return file.length();
    }

    private static int compareByModified(File f1, File f2) {
        return Long.valueOf(f1.lastModified()).compareTo( f2.lastModified() );
    }

    public interface KeyGenerator {
        String generate(HttpUrl url);
    }
}
