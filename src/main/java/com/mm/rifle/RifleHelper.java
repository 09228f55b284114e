package com.mm.rifle;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * SDK 内部的辅助方法。
 */
public class RifleHelper {

    /**
     * An error inside the SDK's own work is logged and kept away from the app; in debug mode it
     * goes on, so that it shows up during development.
     */
    public static boolean handleInnerError(Throwable throwable) {
        CrashLog.error("rifle inner error");
        CrashLog.printThrowable(throwable);
        RifleContext.logSink.write(RifleLog.LogLevel.E.name(), "inner error: " + throwable);
        return !RifleContext.printConsole;
    }

    /**
     * The strategy used when the app passes none: both collectors on, version from the package.
     */
    public static UserStrategy createDefaultStrategy(Context context) {
        UserStrategy.Builder builder = new UserStrategy.Builder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.versionName(info.versionName).versionCode(String.valueOf(info.versionCode));
        } catch (Exception e) {
            CrashLog.error("read package info error: " + e.toString());
        }
        return builder.build();
    }
}
