/*
 * Debug logging that prints only while OneIdConfig.isDebug() is true. Exceptions are logged by
 * their toString under a fixed tag, with no stack trace.
 */
package com.weltelor.oneid;

import android.util.Log;

import com.weltelor.oneid.OneIdConfig;

public class Logger2 {

    public static void debug(String tag, String msg) {
        if (OneIdConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void logException(Exception e) {
        if (e != null) {
            debug("OneIdException", e.toString());
        }
    }

}
