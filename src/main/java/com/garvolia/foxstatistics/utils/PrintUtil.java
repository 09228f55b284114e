/*
 * Debug logging under the tag FoxStatistics, checked against Statistics.isDebugLog() on every
 * call, so the flag can be switched at runtime.
 */
package com.garvolia.foxstatistics.utils;

import android.util.Log;

import com.garvolia.foxstatistics.Statistics;

/**
 * Logs only while Statistics.enableDebugLog() is on.
 */
public class PrintUtil {
    private static final String TAG = "FoxStatistics";

    public static void println(String msg) {
        if (Statistics.isDebugLog()) {
            Log.d(TAG, msg);
        }
    }

    public static void printlnException(Throwable e) {
        // A null throwable is dropped, even in debug mode.
        if (e != null && Statistics.isDebugLog()) {
            Log.w(TAG, e);
        }
    }
}
