package com.garvolia.common.android.cache;

import java.io.File;

// Stores cache info like file location, content length & content type.
public interface CacheInfo {
    File getFile();
    String getContentType();
    /**
     * Zero or less means the size is not known yet.
     */
    long getContentLength();
    long getCachedLength();
}
