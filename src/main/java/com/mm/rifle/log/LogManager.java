package com.mm.rifle.log;

import com.mm.rifle.RifleContext;
import com.mm.rifle.RifleLog;

/**
 * SDK 自身的事件日志。
 */
public class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    private int nativeDumpFailures;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    /**
     * A native crash whose minidump failed; size is the dump file's length, -1 when there is none.
     */
    public synchronized void onNativeDumpFailed(long size) {
        nativeDumpFailures++;
        RifleContext.logSink.write(RifleLog.LogLevel.E.name(), "native dump failed (" + nativeDumpFailures + "), dump size " + size);
    }

    public synchronized int getNativeDumpFailures() {
        return nativeDumpFailures;
    }
}
