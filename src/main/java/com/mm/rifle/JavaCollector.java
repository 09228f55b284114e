/*
 * Installs a process-wide default uncaught exception handler that turns each uncaught Java
 * throwable into a type 1 record through CrashHandlerManager. It then hands the throwable to the
 * handler that was installed before, unless the strategy consumes crashes. init must run before a
 * crash for that crash to be recorded, and calling it again does nothing while this class's
 * handler is still installed. The anonymous CrashHandler writes no dump files, so each record
 * holds only info.json.
 */
package com.mm.rifle;

import android.util.Log;

import java.io.File;

/**
 * Java 异常采集器：接管未捕获异常，记下现场后再交给原来的 handler（consumeCrash 时不再交）。
 */
public class JavaCollector {

    /**
     * Handler found when init ran; it is null when none was set, and then nothing is chained.
     */
    private static Thread.UncaughtExceptionHandler previous;

    public static synchronized void init() {
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, previous would point at the installed handler itself, and each crash
        // would recurse through it.
        if (current instanceof RifleUncaughtHandler) {
            return;
        }
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(new RifleUncaughtHandler());
    }

    public static void testCrash() {
        // Thrown on the calling thread; if that thread has no handler of its own, the exception
        // reaches the handler installed by init.
        throw new RuntimeException("rifle test java crash");
    }

    static class RifleUncaughtHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(final Thread thread, final Throwable throwable) {
            // The try keeps a failure while recording from skipping the hand-off to the previous
            // handler below.
            try {
                CrashHandlerManager.getInstance().handle(new CrashHandler() {
                    @Override
                    public boolean shortUpload() {
                        return false;
                    }

                    @Override
                    public String getStack() {
                        return Log.getStackTraceString(throwable);
                    }

                    @Override
                    public void onBasicInfoCollect(BasicInfo info) {
                        info.put("exception", throwable.getClass().getName());
                        info.put("message", throwable.getMessage());
                    }

                    // No extra files are written; the stack reaches the record only through
                    // getStack, inside info.json.
                    @Override
                    public void dumpStack(File dir) throws DumpException {
                    }

                    @Override
                    public void handleError(String reason) {
                        CrashLog.error(reason);
                    }

                    @Override
                    public int getType() {
                        // java crash
                        return 1;
                    }

                    @Override
                    public String getThreadId() {
                        return thread.getId() + "";
                    }

                    @Override
                    public String getThreadName() {
                        return thread.getName();
                    }

                    @Override
                    public CrashCallback getCrashCallback() {
                        // Read at crash time, so a strategy set after init still applies; without
                        // a strategy no callback runs.
                        return (RifleContext.strategy == null) ? null : RifleContext.strategy.getCrashCallback();
                    }
                });
            } catch (Throwable e) {
                CrashLog.printThrowable(e);
            }
            // When consumeCrash is true the previous handler is not called, so whatever it would
            // do with the throwable does not happen.
            boolean consume = RifleContext.strategy != null && RifleContext.strategy.isConsumeCrash();
            // With no previous handler, the throwable stops here once it has been recorded.
            if (!consume && previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
