/*
 * Holds two shared string constants: the SDK version label and the key used for internal exception
 * events.
 */
package com.garvolia.foxstatistics.constant;

public class Constants {
    /**
     * 版本号
     */
    public static final String  VERSION_NAME = "0.3.0";

    /**
     * 后台异常 Key
     */
    public static final String EXCEPTION_OWN = "foxstatistics_exception";
}
