package com.mm.rifle;

/**
 * 外部 logger，通过 Rifle.setLogger 设置后 SDK 日志都交给它。
 */
public interface ICrashLog {

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
