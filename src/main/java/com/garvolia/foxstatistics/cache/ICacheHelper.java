package com.garvolia.foxstatistics.cache;

import java.util.List;

/**
 * 内部缓存抽象层
 */
public interface ICacheHelper {

    /**
     * 写入一个数据
     *
     * @param eventName     EventName
     * @param parameters    Parameters
     * @param sequence      id
     * @param environment   环境
     * @return row id
     */
    long writeEventLog(String eventName, String parameters, long sequence, String environment);


    /**
     * 获取若干条数据
     *
     * @param environment 环境
     * @param limit limit
     * @return List
     */
    List<EventLog> getEvents(String environment, int limit);

    /**
     * 获取数据条数
     *
     * @param environment 环境
     * @return 获取表中某个环境的条数
     */
    int getEventsNum(String environment);

    /**
     * 删除一个数据
     * @param eventLog  EventLog
     * @param environment 环境
     * @return 删除条数
     */
    long removeSingleEvent(EventLog eventLog, String environment);

    /**
     * 删除若干条数据
     * @param logs EventLog列表
     * @param environment 环境
     */
    void removeEvents(List<EventLog> logs, String environment);

}
