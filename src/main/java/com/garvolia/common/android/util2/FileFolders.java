package com.garvolia.common.android.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's working files: fresh output and temporary files, folder sizes and clearing, and the
 * file path behind a media uri.
 */
public class FileFolders {

    private static final AtomicInteger counter = new AtomicInteger();

    private static Context context() {
        return BaseApplication.appContext;
    }

    private static File uniqueFile(File dir, String ext) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = String.format(Locale.US, "%d_%d.%s", System.currentTimeMillis(),
                counter.incrementAndGet(), ext);
        return new File(dir, name);
    }

    /**
     * A new file, not yet created, in the app's pictures folder (internal files when there is no
     * external storage), for output that the user keeps.
     */
    public static File newFile(String ext) {
        File dir = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context().getFilesDir(), "pictures");
        }
        return uniqueFile(dir, ext);
    }

    /**
     * A new file, not yet created, in the app's cache, for intermediate output.
     */
    public static File getTempFile(String ext) {
        return uniqueFile(new File(context().getCacheDir(), "temp"), ext);
    }

    /**
     * The bytes of all files under the folder; 0 for a missing folder.
     */
    public static long getFolderSize(File folder) {
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void clearFolder(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearFolder(child);
            }
            child.delete();
        }
    }

    /**
     * The file path of a file or media-store uri; null when the uri names no local file.
     */
    public static String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            BaseApplication.instance.reportError(e);
        }
        return null;
    }

    /**
     * The key that ties a thumbnail to its full-size preview: the image url without its query,
     * so size variants of one image share it.
     */
    public static String toZoomKey(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
