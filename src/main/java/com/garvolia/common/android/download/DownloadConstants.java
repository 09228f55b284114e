/*
 * Holds the download package's shared limits, keys and action names, plus a check for devices that
 * report no brand or model; DownloadManager reads PROGRESS_MAX, DEFAULT_PROGRESS and MAX_THREADS
 * from here.
 */
package com.garvolia.common.android.download;

import android.os.Build;

import com.garvolia.common.android.animation.BaseApplication;

public class DownloadConstants {

    /**
     * Returns true only when Build.BRAND and Build.MODEL both equal the empty string, so a null
     * field counts as known; any exception is reported and the result stays false.
     */
    public static boolean isUnknownDevice() {
        boolean isUnknown = false;
        try {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            if ("".equals(brand) && "".equals(model)) {
                isUnknown = true;
            }
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
        }
        return isUnknown;
    }


    protected static final int NO_TASK_ID = -1;
    protected static final String KEY_DOWNLOAD_APK = "download_apk";
    protected static final String APK_FILE_NAME = "qianshou.apk";

    protected static final String KEY_TASK_ID = "task_id";
    protected static final String ACTION_CANCEL = "cancel";
    protected static final String ACTION_RESUME = "resume";
    protected static final String ACTION_PAUSE = "pause";

    protected static final int PROGRESS_MAX = 100;
    protected static final int DEFAULT_PROGRESS = 0;
    protected static final int CONNECT_TIMEOUT = 10 * 1000;
    protected static final int READ_TIMEOUT = 10 * 1000;
    protected static final int MAX_RETRY = 3;
    protected static final int PROGRESS_INTERVAL = 200;
    protected static final int MAX_BUFFER_COUNT = 10;

    /**
     * Upper bound on concurrent worker threads, checked in DownloadManager.startWorkerIfNeeded.
     */
    protected static final int MAX_THREADS = 3;
}
