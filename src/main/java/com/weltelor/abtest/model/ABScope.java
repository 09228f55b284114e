/*
 * Selects whether a request and its cache are user level or device level.
 */
package com.weltelor.abtest.model;

public enum ABScope {
    /**
     * 用户实验
     */
    USER_AB,
    /**
     * 设备实验
     */
    DEVICE_AB,
}
