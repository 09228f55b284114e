/*
 * Routes SDK log lines by level. They go to the logger set from outside when there is one;
 * otherwise they go to logcat, but only while RifleContext.printConsole is true; otherwise
 * nowhere. The varargs overloads format the message with String.format and log it under the Rifle
 * tag.
 */
package com.mm.rifle;

import android.util.Log;

/**
 * SDK 内部日志：有外部 logger 时交给它，否则在 debug 模式下打印到 logcat。
 */
public class CrashLog {

    static final String TAG = "Rifle";

    /**
     * The logger set through Rifle.setLogger; null means logcat.
     */
    public static ICrashLog logger;

    public static void debug(String tag, String msg) {
        if (logger != null) {
            logger.debug(tag, msg);
        } else if (RifleContext.printConsole) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null) {
            logger.info(tag, msg);
        } else if (RifleContext.printConsole) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logger != null) {
            logger.warn(tag, msg);
        } else if (RifleContext.printConsole) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logger != null) {
            logger.error(tag, msg);
        } else if (RifleContext.printConsole) {
            Log.e(tag, msg);
        }
    }

    /**
     * With exactly two String arguments Java picks the tag/msg overload instead, which is why
     * callers cast a single argument to Object to reach this formatting one.
     */
    public static void info(String format, Object... args) {
        info(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        error(TAG, format(format, args));
    }

    public static void printThrowable(Throwable e) {
        error(TAG, Log.getStackTraceString(e));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as it is, so a message that contains % is not parsed
        // as a format.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
