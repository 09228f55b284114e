/*
 * Resolves and creates the app's cache directories, preferring external storage when it is mounted
 * and falling back to internal storage. getCacheDirPath chooses between getAppCacheDir and
 * getInternalCacheDir and returns a path ending in a separator, which getAudioDir and getCrashDir
 * extend with their own subdirectories. Several methods read BaseApplication.instance, so the
 * application object must exist before they are called.
 */
package com.garvolia.common.android.util2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getAudioDir() {
        File dir = new File(StorageUtils.getCacheDirPath(BaseApplication.instance), "audio_files");
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the returned directory may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCacheDirPath(Context context) {
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = getAppCacheDir(context);
        }
        if (dir == null) {
            dir = getInternalCacheDir(context);
        }

        // When neither directory is available the result is an empty string.
        return withTrailingSeparator(dir != null ? dir.getAbsolutePath() : "");
    }

    public static File getAppCacheDir(Context context) {
        File dir = getExternalCacheDir();
        // The fallback is only attempted when the directory is missing and mkdirs fails.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            dir = getFallbackExternalCacheDir();
        }
        return dir;
    }

    public static File getInternalCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (dir == null) {
            // fall back to the default app cache path
            dir = new File("/data/data/" + context.getPackageName() + "/cache/");
        }
        // A failed mkdirs only clears dir when no directory is present; one that already exists at
        // the path is kept.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            if (!dir.isDirectory()) {
                dir = null;
            }
        }
        return dir;
    }

    public static String withTrailingSeparator(String path) {
        // Empty input is returned unchanged; "/a/b" becomes "/a/b/" and "/a/b/" stays as it is.
        return TextUtils.isEmpty(path) || path.substring(path.length() - 1).equals(File.separator) ? path : path + File.separator;
    }

    public static File getExternalCacheDir() {
        File extCacheDir = null;
        try {
            extCacheDir = BaseApplication.instance.getExternalCacheDir();
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
        }
        // Builds the Android/data/<package>/cache path under external storage when the platform
        // returns null.
        if (extCacheDir == null) {
            File extStorageDir = Environment.getExternalStorageDirectory();
            File tempDir = new File(extStorageDir, "Android");
            tempDir = new File(tempDir, "data");
            tempDir = new File(tempDir, BaseApplication.instance.getPackageName());
            extCacheDir = new File(tempDir, "cache");
        }
        return extCacheDir;
    }

    public static File getFallbackExternalCacheDir() {
        File cacheDir = getExternalCacheDir();
        // A plain file at the cache path is deleted so a directory can take its place.
        if (!cacheDir.isDirectory()) {
            cacheDir.delete();
        }
        if (!cacheDir.exists()) {
            File baseDir = cacheDir.getParentFile(); // /mnt/sdcard/Android/data/com.foo.bar/
            File tempDir = new File(baseDir, "temp");
            if (tempDir.exists()) {
                tempDir.delete();
            }
            // The directory is created as temp and then renamed to cache; any failure, or a cache
            // directory already present, leaves null.
            if (tempDir.mkdirs()) {
                if (!tempDir.renameTo(cacheDir)) {
                    cacheDir = null;
                }
            } else {
                cacheDir = null;
            }
        } else {
            cacheDir = null;
        }
        return cacheDir;
    }

    public static String getCrashDir(Context context) throws IOException {
        // Appends directly because getCacheDirPath already ends with a separator, e.g. "/x/cache/"
        // gives "/x/cache/crash".
        String path = StorageUtils.getCacheDirPath(context) + "crash";
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return withTrailingSeparator(path);
        }
        // A non-directory file at that path is removed first; mkdir creates only the last level,
        // so the cache directory must already exist.
        dir.delete();
        if (dir.mkdir()) {
            return withTrailingSeparator(path);
        } else {
            throw new IOException("DirectoryCreateFailed");
        }
    }

}
