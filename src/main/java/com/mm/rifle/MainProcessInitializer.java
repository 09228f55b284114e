/*
 * Trims the crash record directory to the newest MAX_RECORDS entries, running on the SDK worker
 * thread.
 */
package com.mm.rifle;

import java.io.File;

/**
 * 主进程才做的事：清理超出上限的旧记录。
 */
public class MainProcessInitializer {

    static final int MAX_RECORDS = 30;

    public static void init() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                File[] records = CrashHandlerManager.getInstance().listRecords();
                // listRecords is oldest first, so the loop deletes the first length − 30 entries.
                // For example, 33 records means indexes 0 to 2 are deleted, and 30 or fewer means
                // none are.
                for (int i = 0; i < records.length - MAX_RECORDS; i++) {
                    deleteRecursively(records[i]);
                }
            }
        });
    }

    static void deleteRecursively(File file) {
        // Directories are emptied first because File.delete fails on a non-empty directory; for a
        // plain file, listFiles gives null and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            CrashLog.error("delete %s failed", (Object) file.getPath());
        }
    }
}
