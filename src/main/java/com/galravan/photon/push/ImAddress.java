/*
 * Immutable access point address that compares equal on both host and port, and converts to and
 * from the "host:port" text that toString writes and parse reads.
 */
package com.galravan.photon.push;

import android.text.TextUtils;

/**
 * 接入点地址。
 */
public class ImAddress {

    public final String host;

    public final int port;

    public ImAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * "host:port", the form LocalConfigStore keeps; null when it is not one.
     */
    static ImAddress parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // The last colon splits host from port, so "a:b:443" gives host "a:b" and port 443. No
        // colon, or a colon at index 0, returns null.
        int index = value.lastIndexOf(':');
        if (index <= 0) {
            return null;
        }
        try {
            return new ImAddress(value.substring(0, index), Integer.parseInt(value.substring(index + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImAddress)) {
            return false;
        }
        ImAddress other = (ImAddress) o;
        return port == other.port && TextUtils.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
