/*
 * Public entry point of the crash SDK. The init overloads funnel into the five-argument form. That
 * form fills shared state in RifleContext, picks a strategy, and starts the native and Java
 * collectors as the strategy allows. It runs main-process setup only when the process name equals
 * the package name. Every reportException overload ends in the three-argument form, which hands a
 * RifleExceptionHandler to CrashHandlerManager on a ThreadUtils worker. setUserId and
 * putUserKeyValue write to the session info and are ignored until RifleContext.initialized is set.
 */
package com.mm.rifle;

import android.content.Context;
import android.text.TextUtils;

import com.mm.rifle.exception.RifleException;
import com.mm.rifle.exception.RifleExceptionHandler;
import com.mm.rifle.exception.RifleExceptionType;
import com.mm.rifle.referee.RefereeManager;

/**
 * 异常采集SDK
 */
public class Rifle {

    /**
     * 初始化
     *
     * @param ctx        必填
     * @param appId      必填
     * @param debugModel 必填
     */
    public static void init(Context ctx, String appId, boolean debugModel) {
        // A null strategy makes init fall back to RifleHelper's default strategy.
        init(ctx, appId, debugModel, null);
    }

    /**
     * 初始化
     *
     * @param ctx        必填
     * @param appId      必填
     * @param debugModel 必填
     * @param strategy   可选
     */
    public static void init(Context ctx, String appId, boolean debugModel, UserStrategy strategy) {
        // The process name is resolved from ctx here, so the five-argument form receives it
        // already filled.
        String processName = RifleUtils.getProcessName(ctx);
        init(ctx, appId, debugModel, strategy, processName);
    }

    /**
     * 初始化
     *
     * @param ctx          必填
     * @param appId        必填
     * @param debugModel   必填
     * @param strategy     可选
     * @param currentProcessName 可选，如果传null则自动获取
     */
    public static void init(Context ctx, String appId, boolean debugModel, UserStrategy strategy, String currentProcessName) {
        // Repeat calls return at once, so the strategy, device id and debug flag from the first
        // call stay in effect.
        if (RifleContext.initialized) {
            return;
        }

        // Only the application context is stored, not ctx itself, so an Activity passed in is not
        // referenced from RifleContext.
        Context appContext = ctx.getApplicationContext();

        RifleContext.appContext = appContext;

        String processName = currentProcessName;
        // A null or empty name falls back to a lookup, which the main-process check below depends
        // on.
        if (TextUtils.isEmpty(processName)) {
            processName = RifleUtils.getProcessName(appContext);
        }

        // Errors thrown inside ThreadUtils tasks are routed to RifleHelper.handleInnerError.
        ThreadUtils.setErrorInterceptor(new ThreadUtils.ErrorInterceptor() {
            @Override
            public boolean intercept(Throwable throwable) {
                return RifleHelper.handleInnerError(throwable);
            }
        });

        RifleContext.deviceId = RifleUtils.getDeviceId(appContext);
        RifleContext.printConsole = debugModel;
        RifleContext.sessionInfo.setStartTime(System.currentTimeMillis());

        RifleLog.setPrintConsole(debugModel);

        // RifleContext.strategy must be set here, before NativeCollector.init reads it without a
        // null check.
        if (strategy == null) {
            RifleContext.strategy = RifleHelper.createDefaultStrategy(appContext);
        } else {
            RifleContext.strategy = strategy;
        }

        // Both collectors start before initialized is set, so reports made during this window are
        // dropped by reportException.
        if (RifleContext.strategy.isEnableNativeCollector()) {
            NativeCollector.init();
        }

        if (RifleContext.strategy.isEnableJavaCollector()) {
            JavaCollector.init();
        }

        RifleContext.initialized = true;
        RifleContext.appKey = appId;

        RefereeManager.init();
        CollectorManager.getInstance().register(new DefaultCollector());

        // Only the process named after the package counts as main. For example, com.example.app
        // runs MainProcessInitializer and com.example.app:push does not.
        if (appContext.getPackageName().equals(processName)) {
            // 主进程初始化一些东西
            MainProcessInitializer.init();
        }

        RifleStarter.start();
    }

    /**
     * 在合适的时间进行异常上报（一般在catch中调用）。
     *
     * @param e
     */
    public static void reportException(Throwable e) {
        reportException(e, Thread.currentThread());
    }

    /**
     * 在合适的时间进行异常上报，，可以设置上报线程（一般在catch中调用）。
     *
     * @param throwable 异常
     * @param thread    上报线程
     */
    public static void reportException(Throwable throwable, Thread thread) {
        // The stack comes from the given throwable; the built exception carries only the JAVA
        // type.
        reportException(new RifleException.Builder(RifleExceptionType.JAVA).build(), thread, throwable);
    }

    /**
     * 在合适的时间进行异常上报（一般在catch中调用）。
     *
     * @param exception 使用自定义异常信息
     */
    public static void reportException(final RifleException exception) {
        reportException(exception, Thread.currentThread());
    }

    /**
     * 在合适的时间进行异常上报，可以设置上报线程（一般在catch中调用）。
     *
     * @param exception 使用自定义异常信息
     * @param thread    上报线程
     */
    public static void reportException(final RifleException exception, final Thread thread) {
        // A fresh Throwable records the calling thread's stack at this call, so the report shows
        // where reportException was invoked.
        reportException(exception, thread, new Throwable());
    }

    /**
     * 在合适的时间进行异常上报，可以设置上报线程（一般在catch中调用）。
     *
     * @param exception 使用自定义异常信息
     * @param thread    上报线程
     * @param throwable 异常堆栈信息
     */
    public static void reportException(final RifleException exception, Thread thread, Throwable throwable) {
        // Reports made before init, or with a null exception, are only logged and then dropped.
        if (exception == null || !RifleContext.initialized) {
            CrashLog.info("reportException error, rifle is not isInitialized");
            return;
        }

        // A null thread means the current one. currThread separately records who reported, because
        // handling moves to a ThreadUtils worker.
        final Thread crashThread = thread == null ? Thread.currentThread() : thread;
        final Thread currThread = Thread.currentThread();

        // Handling is asynchronous, so this method returns before the report is built.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CrashHandlerManager.getInstance().handle(new RifleExceptionHandler(crashThread, currThread, exception, throwable));
            }
        });
    }

    /**
     * 触发java异常，这是一个用于测试的方法，正常运行时不应该被调用
     */
    public static void testJavaCrash() {
        JavaCollector.testCrash();
    }

    /**
     * 测试native crash是否正常捕获
     */
    public static void testNativeCrash() {
        NativeCollector.triggerNativeCrash();
    }

    /**
     * 设置logger
     *
     * @param iLog
     */
    public static void setLogger(ICrashLog iLog) {
        // Takes effect immediately and does not need init.
        CrashLog.logger = iLog;
    }

    /**
     * 设置登陆用户id
     *
     * @param userId 登陆用户id
     */
    public static void setUserId(String userId) {
        if (!RifleContext.initialized) {
            CrashLog.info("set userId error, crash collector do not initialized");
            return;
        }

        // Null, empty or whitespace-only ids are stored as "unknown".
        if (userId == null || TextUtils.isEmpty(userId.trim())) {
            userId = "unknown";
        }
        RifleContext.sessionInfo.setUserId(userId);
    }

    /**
     * 添加自定义的Content
     *
     * @param key   键
     * @param value 值
     */
    public static void putUserKeyValue(String key, String value) {
        if (!RifleContext.initialized) {
            CrashLog.info("putUserKeyValue error, crash collector do not initialized");
            return;
        }

        RifleContext.sessionInfo.putString(key, value);
    }

    /**
     * 添加自定义的Content
     *
     * @param key   键
     * @param value 值
     */
    public static void putUserKeyValue(String key, Number value) {
        if (!RifleContext.initialized) {
            CrashLog.info("putUserKeyValue error, crash collector do not initialized");
            return;
        }

        RifleContext.sessionInfo.putNumber(key, value);
    }

}
