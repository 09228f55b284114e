/*
 * Kind of a reported exception; RifleExceptionHandler stores its name under exceptionType.
 */
package com.mm.rifle.exception;

/**
 * 上报异常的种类。
 */
public enum RifleExceptionType {
    JAVA,
    CUSTOM
}
