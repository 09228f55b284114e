/*
 * Contract for adding fields to a record: CollectorManager calls collect on each registered
 * instance with the record's BasicInfo.
 */
package com.mm.rifle;

/**
 * 在每条异常记录里加入一组信息。
 */
public interface Collector {

    void collect(BasicInfo info);
}
