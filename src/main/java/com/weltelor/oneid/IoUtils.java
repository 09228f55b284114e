package com.weltelor.oneid;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes quietly: a null stream is skipped and a failure to close is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

}
