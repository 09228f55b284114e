/*
 * Writes tagged logcat lines through Log.println. The shared level field acts as a priority floor,
 * checked before any formatting, so filtered calls never run String.format.
 */
package com.galravan.mdlog;

import android.util.Log;

/**
 * 推送模块的日志：按格式串输出到 logcat，level 以下的不输出。
 */
public class MDLog {

    /**
     * volatile, so a level set on one thread takes effect for logging on every other thread.
     */
    public static volatile int level = Log.INFO;

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void printErrStackTrace(String tag, Throwable e) {
        if (Log.ERROR >= level) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    private static void log(int priority, String tag, String format, Object... args) {
        if (priority < level) {
            return;
        }
        String msg = format;
        // Without arguments, format is logged verbatim and a literal % needs no escaping; a bad
        // pattern logs the raw format instead of throwing.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (RuntimeException e) {
                msg = format;
            }
        }
        Log.println(priority, tag, msg);
    }
}
