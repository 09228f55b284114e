package com.garvolia.foxstatistics.constant.jsonkeys;

/**
 * Json总Key
 */

public class RootKey {
    /**
     * 事件Json
     */
    public final static String ROOT_EVENTS = "evs";
    /**
     * 数据版本架构
     */
    public final static String ROOT_VERSIONS = "versions";

    /**
     * 设备Json
     *
     * @see DeviceKey
     */
    public final static String ROOT_DEVICE = "device";

    /**
     * 用户Json
     */
    public final static String ROOT_USER = "user";

    /**
     * 来源Json
     *
     * @see SourceKey
     */
    public final static String ROOT_SOURCE = "source";

    /**
     * 事件源
     */
    public final static String ROOT_EVENT = "event";


    /**
     * 系统原生Json
     */
    public final static String ROOT_SYS_EXTRA = "sys_extras";
}
