package com.garvolia.common.android.download;

import android.content.Context;
import android.os.Environment;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;

/**
 * Where the app's own downloads go: the app's external downloads folder, or its internal files
 * when there is no external storage.
 */
public class DownloadPaths {

    private static File folder() {
        Context context = BaseApplication.appContext;
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DownloadConstants.KEY_DOWNLOAD_APK);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file the update package is downloaded to.
     */
    public static String getApkPath() {
        return new File(folder(), DownloadConstants.APK_FILE_NAME).getAbsolutePath();
    }

    /**
     * The download target of the update package inside the download folder; null when there is
     * no folder to download to.
     */
    public static String getApkPathOrNull() {
        File folder = folder();
        return folder == null ? null : new File(folder, DownloadConstants.APK_FILE_NAME).getAbsolutePath();
    }
}
