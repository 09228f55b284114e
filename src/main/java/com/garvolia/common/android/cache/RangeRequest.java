package com.garvolia.common.android.cache;

import okhttp3.HttpUrl;

// Represents a single 'Range' request to cache.
public interface RangeRequest {
    HttpUrl getRequest();
    long getStart();
    long getEnd();
}
