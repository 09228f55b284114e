/*
 * Keeps notification counters in the shared push preferences: an arrival count per type, a single
 * click count and the delay of the latest arrival. The methods are synchronized so that
 * read-then-increment on a counter loses no updates within this process.
 */
package com.galravan.photon.push;

import android.content.SharedPreferences;

import com.galravan.mdlog.MDLog;

/**
 * 通知到达与点击的统计：按消息类型计数，并记下最近一次的送达耗时，保存在本地配置里。
 */
public class NotifyStatReporter {

    private static final NotifyStatReporter INSTANCE = new NotifyStatReporter();

    public static NotifyStatReporter getInstance() {
        return INSTANCE;
    }

    /**
     * A notify of this type, sent at sendTime, has been dispatched.
     */
    public synchronized void report(int type, long sendTime) {
        SharedPreferences prefs = LocalConfigStore.getPreferences();
        // Delay is the local clock minus sendTime; for example, sent at 1000 and reported at 1750
        // gives 750. A sendTime of zero or less stores -1.
        long delay = sendTime > 0 ? System.currentTimeMillis() - sendTime : -1;
        prefs.edit()
                .putInt("p_stat_arrive_" + type, prefs.getInt("p_stat_arrive_" + type, 0) + 1)
                .putLong("p_stat_last_delay", delay)
                .apply();
        MDLog.i("MoPush-Notify", "notify arrived, type %d delay %d", type, delay);
    }

    public synchronized void reportClick(String notifyId) {
        SharedPreferences prefs = LocalConfigStore.getPreferences();
        prefs.edit().putInt("p_stat_click", prefs.getInt("p_stat_click", 0) + 1).apply();
        MDLog.i("MoPush-Notify", "notify %s clicked", notifyId);
    }
}
