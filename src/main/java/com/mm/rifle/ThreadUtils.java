/*
 * execute wraps each task so that a throwable is first offered to the interceptor set through
 * setErrorInterceptor. It is rethrown only when no interceptor is set or the interceptor declines
 * it.
 */
package com.mm.rifle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK 的工作线程：任务按提交顺序在一个后台线程里执行，出错时先交给 ErrorInterceptor。
 */
public class ThreadUtils {

    public interface ErrorInterceptor {
        /**
         * @return true when the error has been handled and must not go further
         */
        boolean intercept(Throwable throwable);
    }

    /**
     * volatile, so a change made from any thread is seen by the worker on its next failing task.
     */
    private static volatile ErrorInterceptor errorInterceptor;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rifle-worker");
            // Daemon, so a pending or running task does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void setErrorInterceptor(ErrorInterceptor interceptor) {
        errorInterceptor = interceptor;
    }

    public static void execute(final Runnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // Read once into a local, so a concurrent set cannot change it between the
                    // null check and the call.
                    ErrorInterceptor interceptor = errorInterceptor;
                    if (interceptor == null || !interceptor.intercept(e)) {
                        // A rethrown throwable ends the worker thread, and the single-thread
                        // executor starts a new one for later tasks.
                        throw e;
                    }
                }
            }
        });
    }
}
