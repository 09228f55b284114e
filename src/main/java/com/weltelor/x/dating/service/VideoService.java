/*
 * Keeps a video call running as a foreground service with an ongoing notification. Callers use
 * start, which hands over the other user's name as an intent extra, and stop. onStartCommand turns
 * that name into a notification with a tap action back to the call screen, and onDestroy removes
 * it.
 */
package com.weltelor.x.dating.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.weltelor.x.R;
import com.weltelor.x.app.XApp;
import com.weltelor.x.dating.ui.VideoChatActivity;
import com.garvolia.common.android.animation.BaseApplication;

public class VideoService extends Service {

    private String userName;
    private Notification notification;

    /**
     * The extra key must match the one read in onStartCommand; startForegroundService requires the
     * service to call startForeground soon after it starts.
     */
    public static void start(Context context, String userName) {
        Intent i = new Intent(context, VideoService.class);
        i.putExtra("VideoService.userName", userName);
        ContextCompat.startForegroundService(context, i);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, VideoService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only build and post the foreground notification once per service lifetime
        if (notification == null && intent != null) {
            userName = intent.getStringExtra("VideoService.userName");
            if (userName != null) {
                notification = new NotificationCompat.Builder(BaseApplication.appContext, "video_call")
                        .setContentTitle("正在视频通话中")
                        .setContentText("正在与" + userName + "视频通话中")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(false)
                        .build();

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from outside
                // an activity context; FLAG_UPDATE_CURRENT reuses any existing pending intent with
                // request code 100001 and updates its extras.
                Intent notificationIntent = new Intent(XApp.instance, VideoChatActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notification.contentIntent = PendingIntent.getActivity(XApp.instance, 100001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Both branches use id -100001, so a later call replaces the posted notification
                // rather than adding a second one.
                startForeground(-100001, notification);
            } else {
                // Without a name the field stays null, so a later start command that carries a
                // name still builds the full notification.
                startForeground(-100001, new NotificationCompat.Builder(BaseApplication.appContext, "video_call")
                        .setContentTitle("正在视频通话中")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.small_icon)
                        .setAutoCancel(false)
                        .build());
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification from the status bar.
        stopForeground(true);
        notification = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is driven only through start and stop.
        return null;
    }
}
