/*
 * Maps a house's ownType code to a display label, prefixing the resolved city name when a house is
 * owned, and tests ownership.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.House
import com.weltelor.x.utils.image.resolveCityName

// 房产状态 -> 展示文案；有房时以地址解析结果作前缀
fun House?.describeHouse(): String? = when (this?.ownType) {
    // If houseAddress is null, the label is just "有房" with no city prefix.
    2 -> (this?.houseAddress?.let { it.resolveCityName() } ?: "") + "有房"
    1 -> "暂无"
    else -> null
}

// 是否“有房”（房产状态 = 2）。
fun House?.hasHouse(): Boolean = this?.ownType == 2
