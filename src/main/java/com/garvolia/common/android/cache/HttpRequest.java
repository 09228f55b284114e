/*
 * Holds one parsed HTTP request head: the request line is split into the method and a
 * percent-decoded path, and header lookups return the first value.
 */
package com.garvolia.common.android.cache;

import android.net.Uri;

import java.util.List;

import okhttp3.Headers;

final class HttpRequest {

    private final String requestLine;
    private final Headers headers;

    private final String method;
    private final String path;

    public HttpRequest(String requestLine, Headers requestHeaders) {
        this.requestLine = requestLine;
        this.headers = requestHeaders;
        if (requestLine != null) {
            // request line: METHOD SP PATH SP VERSION
            int methodEnd = requestLine.indexOf(' ');
            // A request line needs two spaces; with fewer, indexOf yields -1 and substring throws,
            // which handleConnection catches.
            int pathEnd = requestLine.indexOf(' ', methodEnd + 1);
            this.method = requestLine.substring(0,methodEnd);
            // Decoding undoes the segment encoding applied by getProxyUrl.
            this.path = Uri.decode(requestLine.substring(methodEnd + 1, pathEnd));
        } else {
            this.method = null;
            this.path = null;
        }
    }

    public String getRequestLine() {
        return requestLine;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Headers getHeaders() {
        return headers;
    }

    /**
     * Returns null when the header is absent; OkHttp matches header names case-insensitively.
     */
    public String getHeader(String header) {
        List<String> values = headers.values(header);
        if (values.isEmpty()) {
            return null;
        } else {
            return values.get(0);
        }
    }

    @Override
    public String toString() {
        return requestLine;
    }
}
