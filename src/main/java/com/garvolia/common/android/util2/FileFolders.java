package com.garvolia.common.android.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;
import java.util.UUID;

/**
 * Files and folders of the app: temporary and new media files, folder sizes and clearing, and
 * the path behind a media Uri.
 */
public class FileFolders {
    private FileFolders() {
    }

    /** A new, not yet existing file with the extension in the cache's "temp" folder. */
    public static File getTempFile(String extension) {
        return uniqueFile(Fu.folderCache("temp"), extension);
    }

    /** A new, not yet existing file with the extension in the app's "media" files folder, which is kept. */
    public static File newFile(String extension) {
        File folder = new File(BaseApplication.instance.getFilesDir(), "media");
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return uniqueFile(folder, extension);
    }

    private static File uniqueFile(File folder, String extension) {
        String suffix = TextUtils.isEmpty(extension) ? "" : "." + extension;
        File file;
        do {
            file = new File(folder, System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + suffix);
        } while (file.exists());
        return file;
    }

    /** The bytes of all files under folder (0 for a missing folder; a file counts itself). */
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

    /** Deletes everything inside folder; the folder itself stays. */
    public static void clearFolder(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        File[] children = folder.listFiles();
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
     * The file path behind a file: Uri, or the media store's path of a content: Uri; null when
     * there is none.
     */
    public static String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Context context = BaseApplication.instance;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            BaseApplication.instance.reportError(e);
        }
        return null;
    }

    /**
     * The key that the sized variants of one image share (the url without its query, where the
     * size is given), so a zoom animation finds the thumbnail of the full image.
     */
    public static String toZoomKey(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
