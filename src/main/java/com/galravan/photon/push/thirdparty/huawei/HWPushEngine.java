/*
 * Connects HMS push, through HMSAgent, to the IPushEngine contract. The constructor stores the
 * bridge in a static field and starts HMSAgent with the bridge's context, which must be an
 * Application. register sends HMSAgent log output to PushLogger and asks for a token, which
 * HuaweiPushReceiver later hands back to that same static bridge. unregister deletes the bridge's
 * token, reports the outcome and stores a support flag that the static isSupport reads within a
 * time window. An engine must be built first, because unregister and the receiver read the static
 * bridge.
 */
package com.galravan.photon.push.thirdparty.huawei;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galravan.photon.push.thirdparty.IPushBridge;
import com.galravan.photon.push.thirdparty.IPushEngine;
import com.galravan.photon.push.thirdparty.PushLogger;
import com.galravan.photon.push.thirdparty.ThirdPartyEventReporter;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * 华为push
 */
public class HWPushEngine implements IPushEngine {
    /**
     * Static so that HuaweiPushReceiver, which the system creates, can reach the bridge; each new
     * engine replaces it.
     */
    protected static IPushBridge iPushBridge;
    /**
     * Created lazily by whichever of setSupport or isSupport runs first, then shared; both use the
     * same file name and flag key.
     */
    private static SharedPreferences preferences;

    public HWPushEngine(IPushBridge iPushBridge) {
        HWPushEngine.iPushBridge = iPushBridge;
        // The cast throws ClassCastException if the bridge's context is not an Application.
        HMSAgent.init((Application) HWPushEngine.iPushBridge.getContext());
    }

    @Override
    public void register() {
        ThirdPartyEventReporter.logReg("huawei");
        HMSAgentLog.setHMSAgentLogCallback(new HMSAgentLog.IHMSAgentLogCallback() {
            @Override
            public void logD(String tag, String content) {
                PushLogger.i(content);
            }

            @Override
            public void logV(String tag, String content) {
                PushLogger.i(content);
            }

            @Override
            public void logI(String tag, String content) {
                PushLogger.i(content);
            }

            @Override
            public void logW(String tag, String content) {
                PushLogger.w(content);
            }

            @Override
            public void logE(String tag, String content) {
                PushLogger.e(content);
            }
        });

        // The handler gets only a result code, which is reported and logged; the token itself
        // arrives in HuaweiPushReceiver.onToken.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                ThirdPartyEventReporter.logRegCallback("huawei", rtnCode, "");
                PushLogger.i("华为push注册，获取token：" + rtnCode);
            }
        });
    }

    @Override
    public void unregister() {
        String token = iPushBridge.getRegisteredToken();
        // A null or empty token reports the same 3002 code that a failed deletion reports, without
        // calling HMS.
        if (TextUtils.isEmpty(token)) {
            iPushBridge.onUnRegisterResult(11, 3002);
            PushLogger.e("华为push注销失败，token为空");
            return;
        }
        HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                PushLogger.e("华为push注销结果：" + rtnCode);
                // Code 0 stores true and reports 3001; any other code reports 3002, and codes 1–3
                // also store false. So rtnCode 2 gives 3002 with a false flag, while rtnCode 5
                // gives 3002 and leaves the flag as it was.
                if (rtnCode == 0) {
                    setSupport(true);
                    iPushBridge.onUnRegisterResult(11, 3001);
                } else {
                    iPushBridge.onUnRegisterResult(11, 3002);
                }
                if (rtnCode == 1 || rtnCode == 2 || rtnCode == 3) {
                    setSupport(false);
                }
            }
        });
    }

    private void setSupport(boolean support) {
        if (preferences == null) {
            preferences = iPushBridge.getContext().getSharedPreferences("pref_third_hw_c_p", Context.MODE_MULTI_PROCESS);
        }
        preferences.edit().putBoolean("pref_third_hw_c_p", support).apply();
    }

    /**
     * Static so callers can check before building an engine; it opens the same preferences lazily
     * from the given context, and every call reports its result.
     */
    public static boolean isSupport(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("pref_third_hw_c_p", Context.MODE_MULTI_PROCESS);
        }

        boolean result = true;
        // With no stored time, the default of 0 makes the gap equal to the whole clock value, so
        // the first call records the time and defaults to supported.
        long time = System.currentTimeMillis() - preferences.getLong("pref_third_hw_last_time", 0);
        // 距上次记录不超过2880000毫秒时读取已存结果，否则刷新记录时间并默认支持
        if (time <= 2880000L) {
            result = preferences.getBoolean("pref_third_hw_c_p", true);
        } else {
            // Refreshing the timestamp starts a new window, so this call returns true even if
            // false was stored, and the next call inside the window returns the stored value.
            preferences.edit().putLong("pref_third_hw_last_time", System.currentTimeMillis()).apply();
        }
        ThirdPartyEventReporter.logIsSupport("huawei", result);
        return result;
    }

    @Override
    public void clearNotify() {
    }
}
