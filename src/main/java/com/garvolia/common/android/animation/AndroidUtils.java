/*
 * Static helpers over one main-looper Handler and one cached thread pool, plus a check that
 * compares the current process's name with the app's package name.
 */
package com.garvolia.common.android.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a background pool.
 */
public final class AndroidUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private AndroidUtils() {
    }

    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs inline before this returns; on other threads it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        // Always queued, even from the main thread; postDelayed below does the same.
        MAIN.postDelayed(task, delayMillis);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void cancelMainThreadTask(Runnable task) {
        // Removes only pending posts of this same Runnable instance on the main handler.
        MAIN.removeCallbacks(task);
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static boolean isMainProcess() {
        Context context = BaseApplication.instance;
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without process information, or when this pid is not listed, the answer is true; a
        // process named "pkg:push" in package "pkg" gives false.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
