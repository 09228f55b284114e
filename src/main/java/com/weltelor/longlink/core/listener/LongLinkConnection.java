package com.weltelor.longlink.core.listener;

import okhttp3.WebSocket;
import okio.ByteString;

/**
 * One open long-link socket.
 */
public class LongLinkConnection {

    private final WebSocket webSocket;
    private final String url;

    public LongLinkConnection(WebSocket webSocket, String url) {
        this.webSocket = webSocket;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Queues a binary frame; false once the socket is closing or closed. */
    public boolean send(byte[] frame) {
        return webSocket.send(ByteString.of(frame));
    }

    /** Queues a text frame; false once the socket is closing or closed. */
    public boolean send(String text) {
        return webSocket.send(text);
    }

    public void close(int code, String reason) {
        if (!webSocket.close(code, reason)) {
            webSocket.cancel();
        }
    }
}
