/*
 * Checks runtime preconditions and throws IllegalStateException when one fails. The checks cover
 * the calling thread, whether a value is null, and whether a condition holds. Every check funnels
 * through throwIllegalState, so all failures share one exception type and one throw site.
 */
package com.garvolia.common.android.util2;

import android.os.Looper;

public class MainThreadAssert {
    public static void assertMainThread() {
        // Compares Looper objects by identity. A background thread without a Looper has a null
        // myLooper(), so it fails this check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throwIllegalState(new IllegalStateException("Should be called from main thread"));
        }
    }

    private static void throwIllegalState(IllegalStateException exception) {
        throw exception;
    }

    public static void assertNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throwIllegalState(new IllegalStateException("Should not be called from main thread"));
        }
    }

    public static void assertNull(Object o) {
        if (o != null) {
            throwIllegalState(new IllegalStateException());
        }
    }

    public static void assertNotNull(Object o) {
        if (o == null) {
            throwIllegalState(new IllegalStateException());
        }
    }

    public static void assertNotNull(Object o, String message) {
        if (o == null) {
            throwIllegalState(new IllegalStateException(message));
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throwIllegalState(new IllegalStateException());
        }
    }

    public static void assertFalse(boolean condition) {
        if (condition) {
            throwIllegalState(new IllegalStateException());
        }
    }
}
