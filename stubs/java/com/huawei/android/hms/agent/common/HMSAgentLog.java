// A stand-in for the Huawei HMSAgent log (HMSAgent is shipped as source by Huawei, not served by any registry).
package com.huawei.android.hms.agent.common;

public final class HMSAgentLog {

    public interface IHMSAgentLogCallback {
        void logD(String tag, String content);

        void logV(String tag, String content);

        void logI(String tag, String content);

        void logW(String tag, String content);

        void logE(String tag, String content);
    }

    private static IHMSAgentLogCallback callback;

    private HMSAgentLog() {
    }

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback logCallback) {
        callback = logCallback;
    }

    public static void i(String content) {
        if (callback != null) {
            callback.logI("HMSAgent", content);
        }
    }

    public static void e(String content) {
        if (callback != null) {
            callback.logE("HMSAgent", content);
        }
    }
}
