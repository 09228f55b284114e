/*
 * Queries the Android package manager and process list for information about running processes and
 * installed apps, packing results into the AppInfo holder. currentProcessName caches the name of
 * this process in a static field after the first lookup, reading /proc first and falling back to
 * ActivityManager. getSortedProcessNames combines getRunningAppInfos with the CollectionUtil
 * filter, map and sort helpers. Lookups that throw NameNotFoundException are reported through
 * BaseApplication.instance.reportError and then skipped or treated as absent.
 */
package com.garvolia.common.android.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.util3.CollectionUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    /**
     * Set on the first successful lookup and returned directly afterwards; null until then.
     */
    private static String currentProcessName;

    public static List<AppInfo> getRunningAppInfos(@NonNull Context context) {
        List<AndroidAppProcess> androidAppProcesses = AndroidProcesses.getRunningAppProcesses();
        PackageManager packageManager = context.getPackageManager();

        List<AppInfo> appInfos = new ArrayList<>();
        // A process whose package cannot be resolved is reported and left out, so the result can
        // be shorter than the process list.
        for (AndroidAppProcess process : androidAppProcesses) {
            AppInfo app = new AppInfo();
            try {
                PackageInfo packageInfo = process.getPackageInfo(context, 0);
                app.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                app.packageName = process.getPackageName();
                app.pid = process.pid;
                app.processName = process.name;
                appInfos.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                BaseApplication.instance.reportError(e);
            }
        }
        return appInfos;
    }

    public static String currentProcessName() {
        // Once cached, later calls skip both the file read and the ActivityManager query.
        if (currentProcessName != null) {
            LogUtils.debug("currentProcessName", "currentProcessName= " + currentProcessName);
            return currentProcessName;
        }

        BufferedReader reader = null;
        try {
            int pid = android.os.Process.myPid();
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            StringBuilder pname = new StringBuilder();
            int ch;
            // cmdline separates arguments with NUL characters; read returns 0 for NUL and -1 at
            // the end, so the loop stops after the first argument, the process name.
            while ((ch = reader.read()) > 0) {
                pname.append((char) ch);
            }
            currentProcessName = pname.toString();
            return currentProcessName;
        } catch (FileNotFoundException e) {
            // handled by the fallback below
        } catch (IOException e) {
            // handled by the fallback below
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        //fallback
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        // Reached when /proc could not be opened or read; matches this process by pid and caches
        // the name it finds.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                return currentProcessName;
            }
        }
        // Null when no running process entry has this pid; nothing is cached, so the next call
        // tries again.
        return null;
    }

    public static List<String> getSortedProcessNames() {
        List<String> processNames = new ArrayList<>();
        // Entries with a null or empty process name are dropped before mapping, so the sort never
        // sees null.
        processNames.addAll(CollectionUtil
                .map(CollectionUtil.filter(getRunningAppInfos(BaseApplication.instance),
                        item -> hasProcessName(item)), item -> processNameOf(item)));
        // String.compareTo orders by UTF-16 code units, so uppercase names sort before lowercase
        // ones.
        CollectionUtil.sort(processNames, (first, second) -> compareStrings(first, second));
        return processNames;
    }

    private static Boolean hasProcessName(AppInfo info) {
        return info != null && !TextUtils.isEmpty(info.processName);
    }

    private static String processNameOf(AppInfo item) {
        return item.processName;
    }

    private static int compareStrings(String first, String second) {
        return first.compareTo(second);
    }

    public static List<PackageInfo> getInstalledPackages(@NonNull Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }

    public static Pair<List<AppInfo>, List<AppInfo>> splitInstalledApps(@NonNull Context context) {
        List<AppInfo> userApps = new ArrayList<>();
        List<AppInfo> systemApps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = getInstalledPackages(context, 0);
        for (PackageInfo packageInfo : packageInfos) {
            // An app counts as a user app when its FLAG_SYSTEM bit is clear; each AppInfo here
            // carries only label and package name, with pid left at 0 and processName null.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo info = new AppInfo();
                info.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                info.packageName = packageInfo.packageName;
                userApps.add(info);
            } else {
                AppInfo info = new AppInfo();
                info.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                info.packageName = packageInfo.packageName;
                systemApps.add(info);
            }
        }
        return new Pair<>(userApps, systemApps);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            BaseApplication.instance.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as an error before returning false.
            BaseApplication.instance.reportError(e);
        }
        return false;
    }

    public static boolean anyPackageInstalled(String[] packageNames) {
        boolean result = false;
        // Stops at the first installed package; an empty array gives false.
        for (String packageName : packageNames) {
            if (isPackageInstalled(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static Intent getLaunchIntent(@NonNull Context context, String packageName) {
        try {
            // Both a thrown exception and a package without a launchable activity produce null.
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
        }
        return null;
    }

    public static List<ResolveInfo> queryActivities(@NonNull Context context, @NonNull Intent intent, int flags) {
        return context.getPackageManager().queryIntentActivities(intent, flags);
    }

    /**
     * Mutable holder filled by getRunningAppInfos with all four fields and by splitInstalledApps
     * with label and packageName only.
     */
    public static class AppInfo {
        public String label;
        public String packageName;
        public int pid;
        public String processName;
    }
}
