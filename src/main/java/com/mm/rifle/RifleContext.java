/*
 * Static holder for the SDK's shared state, read by collectors, handlers and loggers from any
 * thread. The plain fields have no synchronization, and only initialized is volatile. sessionInfo
 * and logSink are created once with the class and guard their own data with synchronized methods,
 * so crash threads can read them while the app keeps writing.
 */
package com.mm.rifle;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 的全局状态：初始化标记、应用信息、会话信息与最近日志。
 */
public class RifleContext {

    public static volatile boolean initialized;

    public static Context appContext;

    public static String deviceId;

    /**
     * When true and no outside logger is set, CrashLog prints to logcat.
     */
    public static boolean printConsole;

    public static String appKey;

    public static UserStrategy strategy;

    /**
     * Final, so every reader sees the same instance; only its contents change, through its
     * synchronized methods.
     */
    public static final SessionInfo sessionInfo = new SessionInfo();

    public static final LogSink logSink = new LogSink();

    /**
     * 本次进程的会话信息：启动时间、登录用户与用户自定义的键值，随每条异常记录一起保存。
     */
    public static class SessionInfo {
        private long startTime;
        /**
         * Stays "unknown" until setUserId is called.
         */
        private String userId = "unknown";
        private final Map<String, Object> userValues = new LinkedHashMap<>();

        public synchronized void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public synchronized long getStartTime() {
            return startTime;
        }

        public synchronized void setUserId(String userId) {
            this.userId = userId;
        }

        public synchronized String getUserId() {
            return userId;
        }

        public synchronized void putString(String key, String value) {
            userValues.put(key, value);
        }

        public synchronized void putNumber(String key, Number value) {
            userValues.put(key, value);
        }

        public synchronized Map<String, Object> getUserValues() {
            // Returns a copy, so a record keeps the values as they were when it was collected, and
            // callers cannot change the stored map.
            return new LinkedHashMap<>(userValues);
        }
    }

    /**
     * 最近的 SDK 日志，保留最后 MAX_LINES 行，随异常记录一起保存。
     */
    public static class LogSink {
        static final int MAX_LINES = 200;
        private final List<String> lines = new ArrayList<>();

        public synchronized void write(String level, String msg) {
            // Drops the oldest line once 200 are held, so the list never grows past 200; remove(0)
            // shifts every remaining line.
            if (lines.size() >= MAX_LINES) {
                lines.remove(0);
            }
            // Each line reads "millis level msg", for example "1234 E inner error: …".
            lines.add(System.currentTimeMillis() + " " + level + " " + msg);
        }

        public synchronized List<String> snapshot() {
            // A copy, so the crash path can serialize it while other threads keep writing.
            return new ArrayList<>(lines);
        }
    }
}
