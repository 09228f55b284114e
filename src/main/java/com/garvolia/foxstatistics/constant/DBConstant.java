/*
 * Names the event database and its three event tables (normal, at-once and special) as string
 * constants, so each table name is written in one place.
 */
package com.garvolia.foxstatistics.constant;

public class DBConstant {
    /**
     * 事件数据库Name
     */
    public static final String DB_NAME = "statistics_store";

    /**
     * 普通事件表
     */
    public static final String EVENT_NORMAL_TABLE_NAME = "normal_logs";

    /**
     * 即时事件表
     */
    public static final String EVENT_AT_ONCE_TABLE_NAME = "at_once_logs";

    /**
     * 特殊事件表
     */
    public static final String EVENT_SC_TABLE_NAME = "sc_logs";
}
