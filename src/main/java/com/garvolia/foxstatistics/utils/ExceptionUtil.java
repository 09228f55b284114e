package com.garvolia.foxstatistics.utils;

public class ExceptionUtil {
    /**
     * Longest exception text sent with a SYS_CHECK event.
     */
    public static final int MAX_LENGTH = 1024;

    /**
     * Keeps the head of the text, where the exception type and the top frames are; null gives "".
     */
    public static String cutException(String exception) {
        if (exception == null) {
            return "";
        }
        return exception.length() > MAX_LENGTH ? exception.substring(0, MAX_LENGTH) : exception;
    }
}
