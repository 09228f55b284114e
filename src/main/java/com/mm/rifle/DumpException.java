/*
 * Thrown from CrashHandler.dumpStack. CrashHandlerManager passes its message to handleError and
 * still writes the record.
 */
package com.mm.rifle;

/**
 * 写异常现场失败。
 */
public class DumpException extends Exception {

    public DumpException(String message) {
        super(message);
    }

    public DumpException(String message, Throwable cause) {
        super(message, cause);
    }

    public DumpException(Throwable cause) {
        super(cause);
    }
}
