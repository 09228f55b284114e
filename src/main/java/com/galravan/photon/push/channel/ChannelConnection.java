/*
 * Keeps the push service's command binder once bindService connects, then runs the callback so
 * channel setup finds getRemote non-null.
 */
package com.galravan.photon.push.channel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galravan.mdlog.MDLog;

/**
 * 与推送服务的连接；连上后由 onConnected 接着建通道。
 */
public class ChannelConnection implements ServiceConnection {

    /**
     * volatile because the callbacks set it and other threads read it.
     */
    private volatile ChannelRemote remote;

    private final Runnable onConnected;

    public ChannelConnection(Runnable onConnected) {
        this.onConnected = onConnected;
    }

    public ChannelRemote getRemote() {
        return remote;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only a binder object from the same process can implement ChannelRemote; otherwise
        // nothing is kept and the callback does not run.
        if (!(service instanceof ChannelRemote)) {
            MDLog.e("MoPush-Channel", "push service %s gave no channel", name);
            return;
        }
        remote = (ChannelRemote) service;
        MDLog.i("MoPush-Channel", "push service connected");
        onConnected.run();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        remote = null;
        MDLog.e("MoPush-Channel", "push service disconnected");
    }
}
