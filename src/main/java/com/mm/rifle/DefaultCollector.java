/*
 * Collector that fills each record from RifleContext at crash time. It adds the SDK key and device
 * id, the package name, the version, channel and page from the strategy, device build fields,
 * session info and the current heap figures.
 */
package com.mm.rifle;

import android.os.Build;

/**
 * 应用、设备与会话的基本信息。
 */
public class DefaultCollector implements Collector {

    @Override
    public void collect(BasicInfo info) {
        info.put("appId", RifleContext.appKey);
        info.put("deviceId", RifleContext.deviceId);
        // appContext may be null, and the package name is then written as null.
        info.put("packageName", RifleContext.appContext == null ? null : RifleContext.appContext.getPackageName());
        UserStrategy strategy = RifleContext.strategy;
        // Without a strategy, the version, channel, beta and page keys are left out entirely.
        if (strategy != null) {
            info.put("versionName", strategy.getVersionName());
            info.put("versionCode", strategy.getVersionCode());
            info.put("channel", strategy.getChannel());
            info.put("beta", strategy.isBetaVersion());
            if (strategy.getPageNameProvider() != null) {
                info.put("page", strategy.getPageNameProvider().getPageName());
            }
        }
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("startTime", RifleContext.sessionInfo.getStartTime());
        info.put("userId", RifleContext.sessionInfo.getUserId());
        // getUserValues returns a copy, so later puts do not change this record; BasicInfo.toJson
        // turns the map into a nested object.
        info.put("userValues", RifleContext.sessionInfo.getUserValues());
        Runtime runtime = Runtime.getRuntime();
        // Both figures describe this process's Java heap at the moment of collection.
        info.put("freeMemory", runtime.freeMemory());
        info.put("totalMemory", runtime.totalMemory());
    }
}
