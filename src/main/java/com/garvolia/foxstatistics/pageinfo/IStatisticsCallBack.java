/*
 * Callback contract with two methods: pageId returns a String, and disableAutoPV returns a
 * boolean.
 */
package com.garvolia.foxstatistics.pageinfo;

public interface IStatisticsCallBack {
    String pageId();

    boolean disableAutoPV();
}
