/*
 * Data for one native crash, handed to the Java callback registered through nativeInit. A false
 * succeeded makes NativeCollector report the dump file's size, and threadName picks which Java
 * thread is marked as the crash thread.
 */
package com.mm.rifle;

public class NativeCrashDescriptor {

    public boolean succeeded;

    public String dumpFilePath;

    public String threadName;

    public int threadId;

    public String getDumpFilePath() {
        return dumpFilePath;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public String toString() {
        return "NativeCrashDescriptor{" +
                "dumpFilePath='" + dumpFilePath + '\'' +
                ", threadName='" + threadName + '\'' +
                ", threadId=" + threadId +
                ", succeeded=" + succeeded +
                '}';
    }

}
