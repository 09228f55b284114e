/*
 * Collects static logging calls at five levels: verbose, debug, info, warn and error. Each level
 * is overloaded for message only, tag and message, tag with message and Throwable, or tag and
 * Throwable, and d is a short alias that forwards to debug. Because the bodies are empty, callers
 * such as the HTTP logger's JSON printing pay only for building their arguments.
 */
package com.garvolia.common.android.util2;

// Logging is disabled; every method is a no-op.
public class LogUtils {
    final private static String TAG = "LogUtils";
    final private static boolean DEBUG_ENABLED = false;

    public static void verbose(String message) {
    }

    public static void verbose(String tag, String message) {
    }

    public static void verbose(String tag, String message, Throwable error) {
    }

    public static void verbose(String tag, Throwable error) {
    }

    public static void debug(String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void debug(String tag, String message, Throwable error) {
    }

    public static void debug(String tag, Throwable error) {
    }

    /**
     * Forwards its arguments unchanged to debug, so it behaves exactly as debug does.
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable error) {
        debug(tag, message, error);
    }

    public static void info(String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void info(String tag, String message, Throwable error) {
    }

    public static void info(String tag, Throwable error) {
    }

    public static void warn(String message) {
    }

    public static void warn(String tag, String message) {
    }

    public static void warn(String tag, String message, Throwable error) {
    }

    public static void warn(String tag, Throwable error) {
    }

    public static void error(String message) {
    }

    public static void error(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable error) {
    }

    public static void error(String tag, Throwable error) {
    }
}
