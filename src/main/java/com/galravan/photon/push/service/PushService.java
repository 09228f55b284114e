/*
 * Owns one ImChannel for its lifetime, serves a MsgSendBinder over it to bound clients, and closes
 * it on destroy.
 */
package com.galravan.photon.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galravan.photon.push.ImChannel;

/**
 * 推送服务：持有 IM 长连接，把通知包与转发包交给各自的接收器，鉴权被拒时停止。
 */
public class PushService extends Service {

    final ImChannel channel = new ImChannel();

    private MsgSendBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Receivers and the auth listener are set before the binder exists, so no command reaches
        // an unconfigured channel.
        channel.setReceiver(ImChannel.PAYLOAD_NOTIFY, new NotifyPacketReceiver(this));
        channel.setReceiver(ImChannel.PAYLOAD_SESSION, new PacketForwardReceiver(this));
        channel.setAuthListener(new AuthEventListener(this));
        binder = new MsgSendBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        channel.close();
        super.onDestroy();
    }
}
