/*
 * Keeps process-wide push state in static fields: the application context and credentials set by
 * init, the current alias and a single ChannelConnection. createChannel binds PushService through
 * that connection. When the connection runs its callback, a WatchChannelTask is queued, followed
 * by a SetAliasTask if an alias is held.
 */
package com.galravan.photon.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.channel.ChannelConnection;
import com.galravan.photon.push.service.PushService;
import com.galravan.photon.push.util.TaskExecutor;

/**
 * 应用与推送服务之间的桥：保存应用信息与别名，连接推送服务并在连上后建通道。
 */
public class ChannelBridge {

    /**
     * LocalConfigStore opens preferences through this field, so init or
     * PhotonPushManager.setRefereeServer must set it before any config is read.
     */
    public static Context context;

    public static String appId;

    public static String appKey;

    /** The alias to hold on the channel, sent again whenever the service (re)connects. */
    static volatile String alias;

    static volatile boolean fixChannelWatched;

    static volatile boolean channelExists;

    public static final ChannelConnection connection = new ChannelConnection(new Runnable() {
        @Override
        public void run() {
            TaskExecutor.execute(new WatchChannelTask());
            // alias is read once into a local, so the empty check and the task use the same value
            // even if another thread changes alias in between.
            String current = alias;
            if (!TextUtils.isEmpty(current)) {
                TaskExecutor.execute(new SetAliasTask(current));
            }
        }
    });

    static void init(Context appContext, String id, String key) {
        context = appContext;
        appId = id;
        appKey = key;
    }

    /**
     * Binds the push service; the channel is set up once it is connected.
     */
    static void createChannel() {
        // context is dereferenced here, so init must have run first.
        boolean bound = context.bindService(new Intent(context, PushService.class), connection, Context.BIND_AUTO_CREATE);
        MDLog.i("MoPush-Channel", "bind push service: %b", bound);
    }

    static void setFixChannelWatched(boolean watched) {
        fixChannelWatched = watched;
    }

    static void onChannelExists() {
        channelExists = true;
    }
}
