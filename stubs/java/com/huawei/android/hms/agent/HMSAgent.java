// A stand-in for Huawei's HMSAgent (shipped by Huawei as source, not served by any registry). There is
// no HMS Core on this machine: a token request or delete is refused with HMS_NOT_AVAILABLE, as the
// real agent does on a device without HMS; a token can only come in through the PushReceiver broadcast.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.pm.PackageManager;

import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    /** The HMS Core package the agent talks to. */
    static final String HMS_PACKAGE = "com.huawei.hwid";

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        public static final int HMSAGENT_NO_INIT = -1000;
        public static final int HMS_NOT_AVAILABLE = -1005;

        private AgentResultCode() {
        }
    }

    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        HMSAgentLog.i("init");
        return true;
    }

    static int checkHms() {
        if (application == null) {
            return AgentResultCode.HMSAGENT_NO_INIT;
        }
        try {
            application.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            return AgentResultCode.HMSAGENT_SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return AgentResultCode.HMS_NOT_AVAILABLE;
        }
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            int code = checkHms();
            HMSAgentLog.i("getToken: " + code);
            if (handler != null) {
                handler.onResult(code);
            }
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            int code = checkHms();
            HMSAgentLog.i("deleteToken: " + code);
            if (handler != null) {
                handler.onResult(code);
            }
        }
    }
}
