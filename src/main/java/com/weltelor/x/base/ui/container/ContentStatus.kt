/*
 * The three states a ContentContainer can show, one view each.
 */
package com.weltelor.x.base.ui.container

enum class ContentStatus {
    /**
     * 内容在加载中
     */
    LOADING,

    /**
     * 内容正常显示
     */
    CONTENT,

    /**
     * 提示页面
     */
    WARNING
}
