/*
 * Serves ChannelRemote commands inside the push service: it passes the bundle's fields to the
 * service's ImChannel and returns a fresh Bundle, empty except for bind's key_token and watch's
 * has_channel.
 */
package com.galravan.photon.push.service;

import android.os.Binder;
import android.os.Bundle;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.channel.ChannelRemote;

import java.io.IOException;

/**
 * 推送服务的命令入口：bind、watch、set_alias、unset_alias、send_probe_packet。
 */
public class MsgSendBinder extends Binder implements ChannelRemote {

    final PushService service;

    MsgSendBinder(PushService service) {
        this.service = service;
    }

    @Override
    public Bundle call(Bundle bundle, String cmd) {
        Bundle result = new Bundle();
        // A null bundle becomes empty, so every key read yields null; cmd itself must not be null,
        // because a string switch on null throws.
        if (bundle == null) {
            bundle = new Bundle();
        }
        switch (cmd) {
            case "bind":
                result.putString("key_token", service.channel.connect(bundle.getString("key_app_id"),
                        bundle.getString("key_app_key"), bundle.getString("key_token"), bundle.getString("key_pkg")));
                break;
            case "watch":
                result.putBoolean("has_channel", service.channel.isAuthed());
                break;
            case "set_alias":
            // Both alias commands share one call, and the command name tells sendAlias which one
            // it is.
            case "unset_alias":
                service.channel.sendAlias(cmd, bundle.getString("key_alias"), bundle.getString("key_pkg"));
                break;
            case "send_probe_packet":
                try {
                    service.channel.sendProbe();
                } catch (IOException e) {
                    MDLog.printErrStackTrace("MoPush-IM", e);
                }
                break;
            default:
                MDLog.e("MoPush-Channel", "unknown command %s", cmd);
        }
        return result;
    }
}
