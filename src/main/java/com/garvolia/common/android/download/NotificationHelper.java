/*
 * Keeps one notification builder per download task id, which is also the id the notification is
 * posted and cancelled under. createNotification must run first: it registers the action receiver,
 * creates the channel where needed and stores a builder, and every later call does nothing for an
 * id with no builder. setPaused and setResumed only change the stored builder, so showNotification
 * must run afterwards to post the change. Taps on an action come back as broadcasts, and the
 * receiver finds the task through DownloadManager and pauses, resumes or stops it.
 */
package com.garvolia.common.android.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garvolia.common.android.R;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * The progress notifications of DownloadManager, one per task id. Each carries a pause (or
 * resume) and a cancel action, which come back through a receiver registered at the first
 * notification and act on the task through DownloadManager.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "download";
    /**
     * Put in front of the three action names to form the broadcast actions that actionIntent sends
     * and the receiver's filter accepts.
     */
    private static final String ACTION_PREFIX = "com.garvolia.common.android.download.";

    private final SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();
    /**
     * The context the receiver was last registered on, compared by identity so that registration
     * happens once per context.
     */
    private Context receiverContext;

    /**
     * Reads the context that BaseApplication.onCreate sets, so these methods need the application
     * to have been created first.
     */
    private Context context() {
        return BaseApplication.appContext;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /**
     * Replaces any earlier builder for the same id, but posts nothing until showNotification runs.
     */
    public synchronized void createNotification(int id) {
        Context context = context();
        registerReceiver(context);
        // Notification channels exist only from API 26, and the channel is created just once
        // because later calls find it already there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        // setOnlyAlertOnce keeps repeated notify calls for progress updates from alerting each
        // time, and setOngoing stops the user from swiping away a running download.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.download_title))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(DownloadConstants.PROGRESS_MAX, DownloadConstants.DEFAULT_PROGRESS, false);
        setActions(builder, id, false);
        builders.put(id, builder);
    }

    /**
     * Callers change progress on this builder and then call showNotification; the result is null
     * for an unknown id.
     */
    public synchronized NotificationCompat.Builder getBuilder(int id) {
        return builders.get(id);
    }

    public synchronized void showNotification(int id) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder != null) {
            NotificationManagerCompat.from(context()).notify(id, builder.build());
        }
    }

    public synchronized void setPaused(int id) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder != null) {
            // A paused download shows the done icon and can be swiped away, because setOngoing is
            // false here.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context().getString(R.string.download_paused))
                    .setOngoing(false);
            setActions(builder, id, true);
        }
    }

    public synchronized void setResumed(int id) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder != null) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(null)
                    .setOngoing(true);
            setActions(builder, id, false);
        }
    }

    public synchronized void cancelNotification(int id) {
        builders.remove(id);
        NotificationManagerCompat.from(context()).cancel(id);
    }

    private void setActions(NotificationCompat.Builder builder, int id, boolean paused) {
        Context context = context();
        // The old actions are cleared first, so switching between pause and resume replaces the
        // first button instead of adding another one.
        builder.clearActions();
        if (paused) {
            builder.addAction(0, context.getString(R.string.download_resume),
                    actionIntent(context, DownloadConstants.ACTION_RESUME, id));
        } else {
            builder.addAction(0, context.getString(R.string.download_pause),
                    actionIntent(context, DownloadConstants.ACTION_PAUSE, id));
        }
        builder.addAction(0, context.getString(R.string.download_cancel),
                actionIntent(context, DownloadConstants.ACTION_CANCEL, id));
    }

    private static PendingIntent actionIntent(Context context, String action, int id) {
        // The package is set so the broadcast goes only to this app, and the task id travels as an
        // extra.
        Intent intent = new Intent(ACTION_PREFIX + action)
                .setPackage(context.getPackageName())
                .putExtra(DownloadConstants.KEY_TASK_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The request code mixes the action and the id, so each button of each task gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        return PendingIntent.getBroadcast(context, (action + id).hashCode(), intent, flags);
    }

    private void registerReceiver(Context context) {
        // once per application context
        if (receiverContext == context) {
            return;
        }
        receiverContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREFIX + DownloadConstants.ACTION_PAUSE);
        filter.addAction(ACTION_PREFIX + DownloadConstants.ACTION_RESUME);
        filter.addAction(ACTION_PREFIX + DownloadConstants.ACTION_CANCEL);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager manager = DownloadManager.getInstance();
                // A missing extra gives NO_TASK_ID, and tasks the manager no longer holds come
                // back null and are ignored.
                int id = intent.getIntExtra(DownloadConstants.KEY_TASK_ID, DownloadConstants.NO_TASK_ID);
                DownloadTask task = manager.getTaskById(id);
                String action = intent.getAction();
                if (task == null || action == null) {
                    return;
                }
                // Actions are the prefix plus a name, so the suffix picks the command. The only
                // other action the filter lets through is cancel, which goes to stopTask.
                if (action.endsWith(DownloadConstants.ACTION_PAUSE)) {
                    manager.pauseTask(task);
                } else if (action.endsWith(DownloadConstants.ACTION_RESUME)) {
                    manager.resumeTask(task);
                } else {
                    manager.stopTask(task);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag keeps the receiver closed to other apps, which fits the
            // broadcasts that were limited to this package.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
