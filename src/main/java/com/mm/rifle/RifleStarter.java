/*
 * Counts the record directories left on disk, on the worker thread, and logs the number; it only
 * reads and neither sends nor deletes anything.
 */
package com.mm.rifle;

import java.io.File;

/**
 * 初始化完成后的第一件事：查看上次留下、尚未发出的异常记录。
 */
public class RifleStarter {

    public static void start() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                File[] records = CrashHandlerManager.getInstance().listRecords();
                RifleLog.i(CrashLog.TAG, "rifle started, %d pending record(s)", records.length);
            }
        });
    }
}
