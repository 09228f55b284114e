package com.mm.rifle;

import java.io.File;

/**
 * 一次异常的处理者：提供堆栈、线程与类型，并把现场写进这次记录的目录。
 */
public interface CrashHandler {

    /** true when only the basic record is to be sent, without the full dump. */
    boolean shortUpload();

    String getStack();

    void onBasicInfoCollect(BasicInfo info);

    void dumpStack(File dir) throws DumpException;

    void handleError(String reason);

    /** 1 java crash, 2 native crash, 3 reported exception. */
    int getType();

    String getThreadId();

    String getThreadName();

    CrashCallback getCrashCallback();
}
