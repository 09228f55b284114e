/*
 * Helpers used across the SDK: the current process name, a device id, and file rename and write
 * operations. Both file operations create the parent directory first and report failures as
 * IOException.
 */
package com.mm.rifle;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * 进程、设备与文件相关的工具方法。
 */
public class RifleUtils {

    private static final String PREFS = "rifle_sdk";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Looks for the running process whose pid matches this one. When the service or the list is
     * unavailable, or nothing matches, the package name is returned instead.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * ANDROID_ID when the system has one, else an id made once and kept in the SDK's prefs.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any exception while reading the setting is logged and handled like an empty id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            CrashLog.error("read android id error: %s", (Object) e.toString());
        }
        // TextUtils.isEmpty covers both null and an empty string.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id lives in the rifle_sdk prefs, so it stays the same across launches.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // Generated only when none is stored yet; later calls read it back from the same
            // prefs.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static void renameFile(File from, File to) throws IOException {
        // A missing or non-file source fails early with a clear message, instead of a bare false
        // from renameTo.
        if (!from.isFile()) {
            throw new IOException("no such file: " + from);
        }
        File parent = to.getParentFile();
        // An existing parent is left alone; only a failed mkdirs for a missing parent throws.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can not create dir: " + parent);
        }
        // renameTo returns false rather than throwing, for example across file systems, so the
        // false result is turned into an exception here.
        if (!from.renameTo(to)) {
            throw new IOException("rename " + from + " to " + to + " failed");
        }
    }

    public static void writeFile(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can not create dir: " + parent);
        }
        // FileOutputStream truncates an existing file, so a rewrite replaces the old content
        // completely.
        OutputStream out = new FileOutputStream(file);
        try {
            // Always UTF-8, whatever the device's default charset is.
            out.write(content.getBytes(Charset.forName("UTF-8")));
        } finally {
            // close runs even when the write fails, so the descriptor is released; an error from
            // close replaces an earlier write error.
            out.close();
        }
    }
}
