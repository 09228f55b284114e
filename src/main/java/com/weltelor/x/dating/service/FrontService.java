/*
 * Runs a foreground service that shows an ongoing notification while a call or masked party is
 * active. The static start() passes a user name and a type code. onStartCommand builds the
 * notification once per service instance, picking its text and the screen to open from that code,
 * and then enters the foreground. onDestroy leaves the foreground and clears the notification, so
 * the next start builds a new one.
 */
package com.weltelor.x.dating.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.weltelor.app.R;
import com.weltelor.x.app.XApp;
import com.weltelor.x.dating.ui.VideoChatActivity;
import com.weltelor.x.dating.ui.VoiceCallAct;
import com.weltelor.x.masked_party.ui.MaskGroupChatAct;
import com.garvolia.common.android.animation.BaseApplication;

public class FrontService extends Service {
    /**
     * These codes pick the notification text and the target screen, and are also used as the
     * PendingIntent request codes.
     */
    public static final int TYPE_VIDEO_CALL = 100001;
    public static final int TYPE_VOICE_CALL = 100002;
    public static final int TYPE_MASKED_PARTY = 100003;

    private static final String EXTRA_USER_NAME = "FrontService.userName";
    private static final String EXTRA_REQUEST_CODE = "FrontService.requestCode";
    private Notification notification;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when it is started.
        return null;
    }

    public static void start(Context context, String userName, int requestCode) {
        Intent intent = new Intent(context, FrontService.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        // On Android 8 and later this starts a foreground service, which must call startForeground
        // soon after, as onStartCommand does.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, FrontService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts while the service runs keep the first notification, so a later name or
        // type is ignored. A null intent also builds nothing.
        if (notification == null && intent != null) {
            String userName = intent.getStringExtra(EXTRA_USER_NAME);
            // A missing code defaults to video. Any code other than video or masked party gets the
            // voice text and opens the voice screen.
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, TYPE_VIDEO_CALL);
            String content;
            if (requestCode == TYPE_VIDEO_CALL) {
                content = "正在与" + userName + "视频通话中";
            } else if (requestCode == TYPE_MASKED_PARTY) {
                content = "正在蒙面聚会中";
            } else {
                content = "正在与" + userName + "语音通话中";
            }


            notification =
                    new NotificationCompat.Builder(BaseApplication.me, "video_call")
                            .setContentTitle(content)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.small_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.me.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(false)
                            .build();
            //点击跳转到对应的通话页面
            Intent notifyIntent;
            if (requestCode == TYPE_VIDEO_CALL) {
                notifyIntent = new Intent(XApp.instance, VideoChatActivity.class);
            } else if (requestCode == TYPE_MASKED_PARTY) {
                notifyIntent = new Intent(XApp.instance, MaskGroupChatAct.class);
            } else {
                notifyIntent = new Intent(XApp.instance, VoiceCallAct.class);
            }
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each type uses its own request code, so FLAG_UPDATE_CURRENT only replaces the
            // PendingIntent of the same type.
            notification.contentIntent =
                    PendingIntent.getActivity(
                            XApp.instance,
                            requestCode,
                            notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // All three types use the same notification id, which is the negated video code.
            startForeground(-FrontService.TYPE_VIDEO_CALL, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        notification = null;
        super.onDestroy();
    }
}
