package com.garvolia.common.android.util2;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;

/**
 * Folders of the app's own storage.
 */
public class Fu {
    private Fu() {
    }

    /** The named folder under the app's cache directory, created when missing. */
    public static File folderCache(String name) {
        File folder = new File(BaseApplication.instance.getCacheDir(), name);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }
}
