package com.galravan.photon.push;

import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;

/**
 * 应用接收推送的回调。各方法默认不拦截：onNotificationShow 返回 false 时由 SDK 展示通知。
 */
public abstract class PushMessageReceiver {

    /**
     * A third-party push token arrived; stat is the push channel's result code.
     */
    public void onToken(int stat, String oldToken, String token) {
    }

    /**
     * @return true when the app has handled the notification and none is to be shown
     */
    public boolean onNotificationShow(MoNotify notify) {
        return false;
    }

    /**
     * @return true when the app has handled the click itself
     */
    public boolean onNotificationMessageClicked(MoNotify notify) {
        return false;
    }

    public void onReceivePassThroughMessage(MoMessage msg) {
    }

    public void onCommand(int id, int code, String errMsg) {
    }

    /**
     * The small icon of the notification shown for this title; 0 uses the app's icon.
     */
    public int getSmallIcon(String title) {
        return 0;
    }

    public boolean isMeizuPushOpen() {
        return false;
    }

    public boolean isHuaweiPushOpen() {
        return false;
    }

    public boolean isOppoPushOpen() {
        return false;
    }

    public boolean isVivoPushOpen() {
        return false;
    }

    public boolean isMiPushOpen() {
        return false;
    }
}
