/*
 * Checks whether a usable channel already exists and otherwise starts binding. If the remote
 * answers a watch call with has_channel true, the bridge is told and nothing else happens. With no
 * remote, or any other answer, a stored token selects token-based binding and its absence selects
 * a plain bind. Exceptions are not caught here.
 */
package com.galravan.photon.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.channel.ChannelRemote;

final class WatchChannelTask implements Runnable
{
    @Override
    public final void run()
    {
        // check
        ChannelRemote channel = ChannelBridge.connection.getRemote();

        if (channel != null)
        {
            // query
            Bundle ret = channel.call(null, "watch");

            if (ret != null && ret.getBoolean("has_channel"))
            {
                MDLog.e("MoPush-Channel", "当前已有通道并可用，无需再绑定或建立");
                ChannelBridge.onChannelExists();
                return;
            }
        }

        // watch
        String token = ChannelController.instance.queryToken(ChannelBridge.context);

        if (!TextUtils.isEmpty(token))
        {
            ChannelController.instance.bindWithToken(ChannelBridge.context, ChannelBridge.appId, ChannelBridge.appKey, token, ChannelBridge.connection);
        }
        else
        {
            ChannelController.instance.bind(ChannelBridge.context, ChannelBridge.appId, ChannelBridge.appKey, ChannelBridge.connection);
        }
    }
}
