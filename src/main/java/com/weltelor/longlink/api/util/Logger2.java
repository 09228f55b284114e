/*
 * Logging wrapper over android.util.Log with one fixed tag and a global on/off switch. The switch
 * is off until setEnabled is called, which LongLink.init does with its debug flag. Each level
 * method returns at once when disabled, or formats its message and writes it at the matching
 * priority.
 */
package com.weltelor.longlink.api.util;

import android.util.Log;

/**
 * 长链接日志工具类 可带参数
 */
public class Logger2 {

    /**
     * 日志tag
     */
    private static final String TAG = "LonglinkLog";

    /**
     * 是否允许日志输出
     */
    private static boolean enabled;


    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static void verbose(String msg, Object... params) {
        // Checking the switch before format means no String.format work is done while logging is
        // off.
        if (!enabled) {
            return;
        }
        msg = format(msg, params);
        Log.v(TAG, msg);
    }

    public static void info(String msg, Object... params) {
        if (!enabled) {
            return;
        }
        msg = format(msg, params);
        Log.i(TAG, msg);
    }

    public static void debug(String msg, Object... params) {
        if (!enabled) {
            return;
        }
        msg = format(msg, params);
        Log.d(TAG, msg);
    }


    public static void warn(String msg, Object... params) {
        if (!enabled) {
            return;
        }
        msg = format(msg, params);

        Log.w(TAG, msg);
    }

    public static void error(String msg, Object... params) {
        if (!enabled) {
            return;
        }
        msg = format(msg, params);
        Log.e(TAG, msg);
    }

    /**
     * String.format runs only when arguments are given, so a message with a literal % and no
     * arguments is logged unchanged. With arguments and a null message, the result is an empty
     * string.
     */
    private static String format(String msg, Object... params) {
        if (params != null && params.length != 0) {
            if (msg == null) {
                msg = "";
            } else {
                msg = String.format(msg, params);
            }
        }
        return msg;
    }
}
