package com.weltelor.x.common.config.data

import androidx.annotation.Keep
import java.util.Date

/**
 * Splash对象<br>
 * open 是否开启闪屏
 * name 活动的名称
 * backgroundURL 闪屏页背景图片地址
 * backgroundColor 闪屏页的背景色
 * startTime 约束的开始时间
 * endTime 约束的结束时间
 * redirectType 跳转的页面类型
 * schemaURL schema跳转地址
 */
@Keep
data class SplashInfo(
    var open: Boolean = false,
    var name: String? = null,
    var backgroundURL: String? = null,
    var backgroundColor: String? = null,
    var startTime: Date? = null,
    var endTime: Date? = null,
    var redirectType: Int = -1,
    var schemaURL: String? = null
)
