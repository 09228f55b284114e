/*
 * Receives HMS push callbacks and passes the token and pass-through payloads to the static bridge
 * set by HWPushEngine's constructor. Notification clicks and connection state are only logged.
 */
package com.galravan.photon.push.thirdparty.huawei;

import android.content.Context;
import android.os.Bundle;

import com.galravan.photon.push.thirdparty.PushLogger;
import com.huawei.hms.support.api.push.PushReceiver;

/**
 * 华为push接收器
 */
public class HuaweiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        PushLogger.i("belongId为:" + bundle.getString("belongId"));
        PushLogger.i("Token为:" + token);
        // Passes the raw token on with the fixed codes 10 and 1001.
        HWPushEngine.iPushBridge.onPushRegisterResult(10, 1001, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] message, Bundle extras) {
        String content = null;
        try {
            // The payload is decoded as UTF-8; any exception here, including a null message or
            // bridge, is logged and swallowed.
            content = new String(message, "UTF-8");
            HWPushEngine.iPushBridge.onReceivePassThroughMessage(1, content);
        } catch (Exception e) {
            PushLogger.printStack(e);
        }
        // Returns false whether or not forwarding succeeded.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        PushLogger.i("收到通知栏消息点击事件" + event.name());
        // Calls super so the library's own handling still runs after logging.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        PushLogger.i("Push连接状态为:" + pushState);
    }

}
