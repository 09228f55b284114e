/*
 * Sends the app id, key, package name and an optional earlier token to the push service in one
 * blocking "bind" call through the connection's remote. The token it returns is saved in local
 * config, where queryToken reads it back.
 */
package com.galravan.photon.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.channel.ChannelConnection;
import com.galravan.photon.push.channel.ChannelRemote;

/**
 * 建立推送通道：把应用信息（和上次的通道 token）交给推送服务去接入，记下接入点分配的 token。
 */
final class ChannelController {

    static final ChannelController instance = new ChannelController();

    private ChannelController() {
    }

    void bind(Context context, String appId, String appKey, ChannelConnection connection) {
        bindWithToken(context, appId, appKey, null, connection);
    }

    void bindWithToken(Context context, String appId, String appKey, String token, ChannelConnection connection) {
        ChannelRemote remote = connection.getRemote();
        // Without a connected service nothing is sent and the stored token stays as it was.
        if (remote == null) {
            MDLog.e("MoPush-Channel", "bind without push service");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_app_id", appId);
        bundle.putString("key_app_key", appKey);
        bundle.putString("key_token", token);
        bundle.putString("key_pkg", context.getPackageName());
        Bundle result = remote.call(bundle, "bind");
        // A null result or an empty token leaves the earlier saved token in place instead of
        // overwriting it.
        String channelToken = result == null ? null : result.getString("key_token");
        if (!TextUtils.isEmpty(channelToken)) {
            LocalConfigStore.getPreferences().edit().putString(LocalConfigStore.KEY_CHANNEL_TOKEN, channelToken).apply();
        }
        MDLog.i("MoPush-Channel", "bind result: %s", channelToken);
    }

    /**
     * Returns the token stored by the last bind that produced one, or null if none has been
     * stored.
     */
    String queryToken(Context context) {
        return LocalConfigStore.getPreferences().getString(LocalConfigStore.KEY_CHANNEL_TOKEN, null);
    }
}
