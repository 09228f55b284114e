/*
 * Connects third-party push engines to the app's PushMessageReceiver and keeps the current token
 * and its push type in a private preferences file. Registration writes the pair and reports the
 * old and new token, pass-through content becomes a MoMessage, and a successful unregister erases
 * the pair.
 */
package com.galravan.photon.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.thirdparty.IPushBridge;

/**
 * 第三方推送引擎与应用之间的桥：保存引擎的 token 并告诉应用，透传消息交给应用。
 */
public class PushBridge implements IPushBridge {

    /** onUnRegisterResult code of a successful unregister. */
    static final int UNREGISTER_OK = 3001;

    private static final String PREFS = "photon_push_third";
    private static final String KEY_TOKEN = "p_third_token";

    private final Application app;
    private final PushMessageReceiver receiver;

    public PushBridge(Application app, PushMessageReceiver receiver) {
        this.app = app;
        this.receiver = receiver;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Context getContext() {
        return app;
    }

    @Override
    public void onPushRegisterResult(int type, int code, String token) {
        // This is read before the write so the receiver gets both tokens; on a first registration
        // oldToken is null.
        String oldToken = getRegisteredToken();
        // The token is kept whatever the code is, and a null token removes the key.
        prefs().edit().putString(KEY_TOKEN, token).putInt(KEY_TOKEN + "_type", type).apply();
        MDLog.i("MoPush-ThirdNotify", "push type %d registered, code %d", type, code);
        receiver.onToken(code, oldToken, token);
    }

    @Override
    public void onReceivePassThroughMessage(int type, String content) {
        // The source is the engine's type and the time is the local receive time.
        receiver.onReceivePassThroughMessage(new MoMessage(type, content, System.currentTimeMillis()));
    }

    @Override
    public String getRegisteredToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    @Override
    public void onUnRegisterResult(int type, int code) {
        // Only code 3001 erases the pair; the receiver hears every result, with type as id and no
        // error text.
        if (code == UNREGISTER_OK) {
            prefs().edit().remove(KEY_TOKEN).remove(KEY_TOKEN + "_type").apply();
        }
        receiver.onCommand(type, code, null);
    }
}
