/*
 * Opens a raw resource by id as a fresh stream on every open call, and StreamSource wraps it in a
 * counting stream.
 */
package com.i.a.a.source;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取Resource资源类数据
 */
public class ResourceStreamSource extends StreamSource {
    private final Context context;
    private final int resId;

    public ResourceStreamSource(Context context, int resId) {
        // Holds the application context rather than a shorter-lived one.
        this.context = context.getApplicationContext();
        this.resId = resId;
    }

    @Override
    protected InputStream openStream() throws IOException {
        return context.getResources().openRawResource(resId);
    }

}
