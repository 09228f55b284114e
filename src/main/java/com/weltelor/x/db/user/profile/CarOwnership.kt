/*
 * Maps a car's ownType code to a display label and tests whether a car is owned.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.Car

// 车产状态 -> 展示文案
fun Car?.describeCar(): String? = when (this?.ownType) {
    0 -> "请选择"
    1 -> "暂无"
    2 -> "有车"
    else -> null
}

// 是否“有车”（车产状态 = 2）。
fun Car?.hasCar(): Boolean = this?.ownType == 2
