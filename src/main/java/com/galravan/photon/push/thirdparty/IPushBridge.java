package com.galravan.photon.push.thirdparty;

import android.content.Context;

/**
 * 第三方推送引擎回到推送模块的入口。type 为推送种类（10 华为 token，11 华为注销，1 透传），
 * code 为结果码。
 */
public interface IPushBridge {

    Context getContext();

    void onPushRegisterResult(int type, int code, String token);

    void onReceivePassThroughMessage(int type, String content);

    String getRegisteredToken();

    void onUnRegisterResult(int type, int code);
}
