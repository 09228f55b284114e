/*
 * CrashHandler for a reported exception, giving CrashHandlerManager a type 3 record marked for
 * short upload. The record's thread is the thread where the exception happened. It adds the
 * reported type, message and extras, the throwable details, and the name of the reporting thread.
 * The throwable's stack is written both into info.json and as stack.txt in the record directory.
 */
package com.mm.rifle.exception;

import android.util.Log;

import com.mm.rifle.BasicInfo;
import com.mm.rifle.CrashCallback;
import com.mm.rifle.CrashHandler;
import com.mm.rifle.CrashLog;
import com.mm.rifle.DumpException;
import com.mm.rifle.RifleContext;
import com.mm.rifle.RifleUtils;

import java.io.File;
import java.io.IOException;

/**
 * 主动上报的异常：记下异常所在线程、上报线程和堆栈。
 */
public class RifleExceptionHandler implements CrashHandler {

    private final Thread crashThread;
    /**
     * The thread that reported the exception, which may differ from crashThread; only its name is
     * recorded.
     */
    private final Thread reportThread;
    private final RifleException exception;
    /**
     * May be null; the throwable fields are then null, and Log.getStackTraceString gives an empty
     * stack.
     */
    private final Throwable throwable;

    public RifleExceptionHandler(Thread crashThread, Thread reportThread, RifleException exception, Throwable throwable) {
        this.crashThread = crashThread;
        this.reportThread = reportThread;
        this.exception = exception;
        this.throwable = throwable;
    }

    @Override
    public boolean shortUpload() {
        return true;
    }

    @Override
    public String getStack() {
        return Log.getStackTraceString(throwable);
    }

    @Override
    public void onBasicInfoCollect(BasicInfo info) {
        info.put("exceptionType", exception.getType().name());
        info.put("exceptionMessage", exception.getMessage());
        // The extras map becomes a nested JSON object when BasicInfo.toJson runs.
        info.put("extras", exception.getExtras());
        info.put("throwable", throwable == null ? null : throwable.getClass().getName());
        info.put("throwableMessage", throwable == null ? null : throwable.getMessage());
        info.put("reportThread", reportThread.getName());
    }

    @Override
    public void dumpStack(File dir) throws DumpException {
        try {
            // Uses the same text as getStack, so stack.txt and the stack in info.json match.
            RifleUtils.writeFile(new File(dir, "stack.txt"), getStack());
        } catch (IOException e) {
            // The IOException is kept as the cause, but CrashHandlerManager passes only the
            // message on to handleError.
            throw new DumpException("write stack error", e);
        }
    }

    @Override
    public void handleError(String reason) {
        CrashLog.error(reason);
    }

    @Override
    public int getType() {
        // reported exception
        return 3;
    }

    @Override
    public String getThreadId() {
        // The record's thread id and name come from crashThread, not from reportThread.
        return crashThread.getId() + "";
    }

    @Override
    public String getThreadName() {
        return crashThread.getName();
    }

    @Override
    public CrashCallback getCrashCallback() {
        // Read when the record is made; without a strategy no callback runs.
        return (RifleContext.strategy == null) ? null : RifleContext.strategy.getCrashCallback();
    }
}
