/*
 * Opens a named asset as a fresh stream on every open call, and StreamSource wraps it in a
 * counting stream.
 */
package com.i.a.a.source;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets流类资源
 */
public class AssetStreamSource extends StreamSource {
    private final Context context;
    private final String assetName;

    public AssetStreamSource(Context context, String assetName) {
        // Holds the application context rather than a shorter-lived one.
        this.context = context.getApplicationContext();
        this.assetName = assetName;
    }

    @Override
    protected InputStream openStream() throws IOException {
        return context.getAssets().open(assetName);
    }

}
