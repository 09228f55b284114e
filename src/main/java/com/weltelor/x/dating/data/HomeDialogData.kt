/*
 * Describes a home popup: whether it shows, its content, subtype and background image.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class HomeDialogData(
    var isPop: Boolean = false,//是否弹出窗口
    var popUpWindowContent: String? = "",//弹出内容
    var popSubType: String? = "",
    var backgroundImage: String? = ""//背景地址
)
