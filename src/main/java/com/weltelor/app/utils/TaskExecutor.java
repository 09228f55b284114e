/*
 * Holds one eagerly created pool of 15 threads for the whole app, reachable as a plain execute
 * call, as the raw ThreadPoolExecutor, or as an RxJava Scheduler. The queue is unbounded, so when
 * all threads are busy new tasks wait instead of being rejected.
 */
package com.weltelor.app.utils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    private static volatile TaskExecutor instance = new TaskExecutor();
    private static final int POOL_SIZE = 15;

    private ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            2L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new PoolThreadFactory());

    public static class PoolThreadFactory implements ThreadFactory {
        /**
         * Static, so thread names keep counting up across every factory instance and every thread
         * the pool recreates.
         */
        final static AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String threadName = "TTPoolThread-" + threadNumber.getAndIncrement();
            Thread t = new Thread(r, threadName);
            if (t.isDaemon()) t.setDaemon(false);

            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }


    private TaskExecutor() {
        // Core size equals maximum size, so without this call idle threads would never exit. With
        // it, each thread ends after 2 seconds idle.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable task) {
        instance.executor.execute(task);
    }

    public static ThreadPoolExecutor getExecutor() {
        return instance.executor;
    }

    /**
     * Each call wraps a new Scheduler around the same shared pool, so Rx work competes with
     * execute() tasks for the same 15 threads.
     */
    public Scheduler getScheduler() {
        return Schedulers.from(executor);
    }

}
