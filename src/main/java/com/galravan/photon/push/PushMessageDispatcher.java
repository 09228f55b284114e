/*
 * Routes push-channel packets to the receiver held by PhotonPushManager's singleton.
 * dispatchNotify passes non-notify packets through, parses notify bodies into MoNotify and calls
 * show unless the receiver claims the notification. dispatchSession keeps the forwarded session in
 * LocalConfigStore's preferences. show builds the click intent and posts the notification with the
 * receiver's icon.
 */
package com.galravan.photon.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;
import com.talvetra.protocol.MessageInfo;
import com.talvetra.protocol.SessionInfo;

import java.net.URISyntaxException;

/**
 * 把通道上收到的消息交给应用的 PushMessageReceiver；通知未被拦截时在通知栏展示。
 */
public class PushMessageDispatcher {

    /** MessageInfo.msgType of a notification; any other type is passed through. */
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_PASS_THROUGH = 2;

    static final String CHANNEL_ID = "photon_push";
    static final String EXTRA_NOTIFY_ID = "photon_push_notify_id";
    static final String EXTRA_NOTIFY_TYPE = "photon_push_notify_type";
    static final String EXTRA_NOTIFY_TITLE = "photon_push_notify_title";

    /**
     * @return true when the message reached the app
     */
    public static boolean dispatchNotify(MessageInfo info) {
        PushMessageReceiver receiver = PhotonPushManager.getInstance().getReceiver();
        if (receiver == null) {
            MDLog.e("MoPush-Notify", "no receiver for notify");
            return false;
        }
        // Every msgType except 1 takes this branch, 2 included; source 0 marks the push channel,
        // and the packet's send time is kept.
        if (info.getMsgType() != TYPE_NOTIFY) {
            receiver.onReceivePassThroughMessage(new MoMessage(0, info.getBody(), info.getSendTime()));
            return true;
        }
        MoNotify notify = MoNotify.fromJson(info.getBody(), info.getSendTime());
        // fromJson gives null only when the body is not a JSON object; absent fields just stay
        // null.
        if (notify == null) {
            MDLog.e("MoPush-Notify", "bad notify body: %s", info.getBody());
            return false;
        }
        if (!receiver.onNotificationShow(notify)) {
            // The result stays true even when show returns early for lack of a
            // NotificationManager.
            show(ChannelBridge.context, notify, receiver.getSmallIcon(notify.title));
        }
        return true;
    }

    /**
     * A session packet forwarded for this app: its user and time are kept as the channel's
     * current session.
     */
    public static void dispatchSession(SessionInfo session) {
        // apply saves in the background, so this returns before the values reach disk.
        LocalConfigStore.getPreferences().edit()
                .putString("p_session_user", session.getUserId())
                .putLong("p_session_active", session.getLastActive())
                .apply();
        MDLog.i("MoPush-Notify", "session of %s forwarded", session.getUserId());
    }

    @SuppressWarnings("deprecation")
    static void show(Context context, MoNotify notify, int smallIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = null;
        // Fallbacks in order: the action parsed as an intent URI, then the app's launch intent,
        // then an empty Intent, so the extras always have an intent to carry them.
        if (notify.action != null) {
            try {
                intent = Intent.parseUri(notify.action, 0);
            } catch (URISyntaxException e) {
                MDLog.printErrStackTrace("MoPush-Notify", e);
            }
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra(EXTRA_NOTIFY_ID, notify.id);
        intent.putExtra(EXTRA_NOTIFY_TYPE, notify.type);
        intent.putExtra(EXTRA_NOTIFY_TITLE, notify.title);
        // The id's hash serves as both request code and notification id: a second notify with id
        // "ab" (hash 3105) replaces the first on screen, and all notifies without an id share 0.
        int requestCode = notify.id == null ? 0 : notify.id.hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again leaves its settings as they are, so this runs on
            // every show without resetting it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An icon of 0 from the receiver falls back to the app's own icon; auto cancel removes the
        // notification when tapped.
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(notify.title)
                .setContentText(notify.text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(CHANNEL_ID, requestCode, builder.build());
    }
}
