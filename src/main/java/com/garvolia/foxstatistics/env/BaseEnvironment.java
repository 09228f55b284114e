/*
 * Declares the app and user facts an integrating app must supply; every getter is abstract, so a
 * subclass has to answer all of them.
 */
package com.garvolia.foxstatistics.env;

/**
 * 用户/应用环境，由接入方实现；DefaultEnvironment.update(BaseEnvironment) 读取这些值。
 */
public abstract class BaseEnvironment {

    public abstract String getAppName();

    public abstract String getCh();

    public abstract String getBuildMode();

    public abstract String getBuildId();

    public abstract boolean getIntl();

    public abstract Object getLoginType();

    public abstract String getTelephoneNum();

    public abstract String getUserId();
}
