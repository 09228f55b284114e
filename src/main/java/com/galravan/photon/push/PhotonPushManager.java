package com.galravan.photon.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.notification.MoNotify;
import com.galravan.photon.push.thirdparty.IPushEngine;
import com.galravan.photon.push.thirdparty.huawei.HWPushEngine;
import com.galravan.photon.push.util.TaskExecutor;

/**
 * 推送入口：初始化通道与别名，注册第三方推送，记录通知点击。
 * appId 与 appKey 取自 manifest 的 meta-data PHOTON_APP_ID / PHOTON_APP_KEY（缺省为包名与空串）。
 */
public class PhotonPushManager {

    private static final PhotonPushManager INSTANCE = new PhotonPushManager();

    private volatile PushMessageReceiver receiver;
    private IPushEngine thirdPartyEngine;

    public static PhotonPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The setting that points the push module at its referee server, as "host:port", in place of
     * the built-in hosts. It must be set before init.
     */
    public static void setRefereeServer(Context context, String hostAndPort) {
        ChannelBridge.context = context.getApplicationContext();
        LocalConfigStore.getPreferences().edit().putString(LocalConfigStore.KEY_REFEREE_SERVER, hostAndPort).commit();
    }

    PushMessageReceiver getReceiver() {
        return receiver;
    }

    public synchronized void init(Application app, String alias, PushMessageReceiver receiver) {
        this.receiver = receiver;
        Bundle meta = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            MDLog.printErrStackTrace("MoPush-Channel", e);
        }
        String appId = meta == null ? null : meta.getString("PHOTON_APP_ID");
        String appKey = meta == null ? null : meta.getString("PHOTON_APP_KEY");
        ChannelBridge.init(app, TextUtils.isEmpty(appId) ? app.getPackageName() : appId, appKey == null ? "" : appKey);
        ChannelBridge.alias = TextUtils.isEmpty(alias) ? null : alias;

        // the referee update is queued ahead of the channel, so the channel starts from fresh
        // access point addresses
        RefereeManager.getInstance();
        TaskExecutor.execute(new CreateChannelTask());

        if (receiver.isHuaweiPushOpen() && HWPushEngine.isSupport(app)) {
            thirdPartyEngine = new HWPushEngine(new PushBridge(app, receiver));
            thirdPartyEngine.register();
        }
    }

    public void registerWithAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        ChannelBridge.alias = alias;
        TaskExecutor.execute(new SetAliasTask(alias));
    }

    public void unRegister() {
        String alias = ChannelBridge.alias;
        ChannelBridge.alias = null;
        if (!TextUtils.isEmpty(alias)) {
            TaskExecutor.execute(new UnsetAliasTask(alias));
        }
        if (thirdPartyEngine != null) {
            thirdPartyEngine.unregister();
        }
    }

    /**
     * Called with the intent an activity was started with; a notification shown by this module
     * counts as clicked and goes to the receiver.
     */
    public void logPushClick(Intent intent) {
        if (intent == null || !intent.hasExtra(PushMessageDispatcher.EXTRA_NOTIFY_ID)) {
            return;
        }
        MoNotify notify = new MoNotify();
        notify.id = intent.getStringExtra(PushMessageDispatcher.EXTRA_NOTIFY_ID);
        notify.type = intent.getStringExtra(PushMessageDispatcher.EXTRA_NOTIFY_TYPE);
        notify.title = intent.getStringExtra(PushMessageDispatcher.EXTRA_NOTIFY_TITLE);
        notify.action = intent.toUri(0);
        intent.removeExtra(PushMessageDispatcher.EXTRA_NOTIFY_ID);
        NotifyStatReporter.getInstance().reportClick(notify.id);
        PushMessageReceiver current = receiver;
        if (current != null) {
            current.onNotificationMessageClicked(notify);
        }
    }
}
