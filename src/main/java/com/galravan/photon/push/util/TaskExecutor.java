/*
 * Runs module tasks on one daemon worker thread.
 */
package com.galravan.photon.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 推送模块的后台任务，按提交顺序逐个执行：referee 更新排在随后的建通道之前。
 */
public class TaskExecutor {

    /**
     * With one worker, a slow task delays every task behind it, and the daemon flag keeps the
     * thread from holding the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MoPush-Task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
