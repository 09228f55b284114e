/*
 * Keeps the latest registration event text for each push name in a shared map and logs every event
 * it records.
 */
package com.galravan.photon.push.thirdparty;

import com.galravan.mdlog.MDLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方推送的注册事件：注册、注册结果与是否支持，按推送名记下最近一次结果。
 */
public class ThirdPartyEventReporter {

    private static final String TAG = "MoPush-ThirdNotify";
    /**
     * Touched only under the class lock; a newer event replaces an older one for the same name.
     */
    private static final Map<String, String> lastEvents = new LinkedHashMap<>();

    public static void logReg(String pushName) {
        record(pushName, "register");
    }

    public static void logRegCallback(String pushName, int code, String msg) {
        // Code 0 with msg "ok" records "register result 0 ok"; a null or empty msg records
        // "register result 0".
        record(pushName, "register result " + code + (msg == null || msg.isEmpty() ? "" : " " + msg));
    }

    public static void logIsSupport(String pushName, boolean support) {
        record(pushName, "support " + support);
    }

    public static synchronized String getLastEvent(String pushName) {
        return lastEvents.get(pushName);
    }

    private static synchronized void record(String pushName, String event) {
        lastEvents.put(pushName, event);
        MDLog.i(TAG, "%s: %s", pushName, event);
    }
}
