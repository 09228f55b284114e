package com.garvolia.foxstatistics.entity;

/**
 * 性别
 */
public enum SexEnum {
    /**
     * 男
     */
    MALE,

    /**
     * 女
     */
    FEMALE,

    /**
     * 默认
     */
    DEFAULT
}
