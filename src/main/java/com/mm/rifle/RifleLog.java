/*
 * Tagged logging that can echo to CrashLog and copy messages into RifleContext.logSink. Each level
 * method drops the call when the tag or message is null or empty. It formats the message only when
 * arguments are given, and prints through CrashLog when sPrintConsole is on (Rifle.init sets it
 * from debugModel). It writes to the sink when sUploadLevel is strictly below the message's level.
 */
package com.mm.rifle;

import android.util.Log;

public class RifleLog {

    public static boolean sPrintConsole = false;

    /**
     * V is the lowest level, so with this default every level passes the sink check.
     */
    public static LogLevel sUploadLevel = LogLevel.V;

    /**
     * Levels are compared by their numbers, from V at 1 up to E at 5.
     */
    public enum LogLevel {
        V(1),
        D(2),
        I(3),
        W(4),
        E(5),
        ;

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return this.level;
        }
    }

    public static void setPrintConsole(boolean printConsole) {
        sPrintConsole = printConsole;
    }

    public static void setUploadLevel(LogLevel level) {
        sUploadLevel = level;
    }

    public static void d(String TAG, String msg, Object... args) {
        if (RifleLog.isNull(TAG, msg)) return;
        // Without args the message is used as is, so a literal % in it is not treated as a format.
        if (args != null && args.length != 0) msg = String.format(msg, args);
        if (sPrintConsole) CrashLog.debug(TAG, msg);

        // The sink gets a message only when the upload level is strictly lower. With W, a W
        // message is not written but an E message is; with E, nothing is written.
        if (sUploadLevel.getLevel() < LogLevel.D.getLevel()) {
            RifleContext.logSink.write(LogLevel.D.name(), msg);
        }
    }

    public static void i(String TAG, String msg, Object... args) {
        if (RifleLog.isNull(TAG, msg)) return;
        if (args != null && args.length != 0) msg = String.format(msg, args);
        if (sPrintConsole) CrashLog.info(TAG, msg);
        if (sUploadLevel.getLevel() < LogLevel.I.getLevel()) {
            RifleContext.logSink.write(LogLevel.I.name(), msg);
        }
    }

    public static void w(String TAG, String msg, Object... args) {
        if (RifleLog.isNull(TAG, msg)) return;
        if (args != null && args.length != 0) msg = String.format(msg, args);
        if (sPrintConsole) CrashLog.warn(TAG, msg);
        if (sUploadLevel.getLevel() < LogLevel.W.getLevel()) {
            RifleContext.logSink.write(LogLevel.W.name(), msg);
        }
    }

    public static void e(String TAG, String msg, Object... args) {
        if (RifleLog.isNull(TAG, msg)) return;
        if (args != null && args.length != 0) msg = String.format(msg, args);
        if (sPrintConsole) CrashLog.error(TAG, msg);

        if (sUploadLevel.getLevel() < LogLevel.E.getLevel()) {
            RifleContext.logSink.write(LogLevel.E.name(), msg);
        }
    }

    public static void e(String TAG, String msg, Throwable t, Object... args) {
        if (RifleLog.isNull(TAG, msg)) return;
        if (args != null && args.length != 0) msg = String.format(msg, args);
        // The throwable's stack trace is appended after a newline, both on the console and in the
        // sink.
        if (sPrintConsole) CrashLog.error(TAG, msg + '\n' + Log.getStackTraceString(t));
        if (sUploadLevel.getLevel() < LogLevel.E.getLevel()) {
            RifleContext.logSink.write(LogLevel.E.name(), msg + '\n' + Log.getStackTraceString(t));
        }
    }

    /**
     * Returns true when the array is null or any element is null or equals the empty string. A
     * whitespace-only tag still passes.
     */
    public static boolean isNull(Object... args) {
        if (args == null) return true;
        for (Object obj : args) {
            if (obj == null || "".equals(obj)) return true;
        }
        return false;
    }
}
