/*
 * Supplies the file for a URL's cached bytes and the file for its metadata.
 */
package com.garvolia.common.android.cache;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

public interface Cache {
    File getDataFile(HttpUrl url) throws IOException;
    File getMetadataFile(HttpUrl url) throws IOException;
}
