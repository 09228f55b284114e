package com.garvolia.foxstatistics.cache;

/**
 * Event Log Table
 * <p>
 * 埋点事件表
 */
public class EventLog {

    public long _id;


    /**
     * Environment this row belongs to; every ICacheHelper query takes one.
     */
    public String environment;

    public long seq;
    public String event;
}
