// A stand-in for CropIwa's IO helper (com.steelkiwi:cropiwa, not served on Maven Central):
// only closeSilently, which GzipUtils and HashUtils call.
package com.steelkiwi.cropiwa.util;

import java.io.Closeable;
import java.io.IOException;

public class CropIwaUtils {
    private CropIwaUtils() {
    }

    /** Closes c, ignoring null and any IOException. */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do: the stream is being dropped
        }
    }
}
