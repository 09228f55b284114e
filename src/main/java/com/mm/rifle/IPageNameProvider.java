/*
 * Read through UserStrategy by DefaultCollector, which stores the name under the page key of each
 * record.
 */
package com.mm.rifle;

/**
 * 提供当前页面名，记录到异常信息里。
 */
public interface IPageNameProvider {

    String getPageName();
}
