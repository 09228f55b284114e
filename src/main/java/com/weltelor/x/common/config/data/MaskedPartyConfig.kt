/*
 * Non-null settings whose defaults leave the feature off and count every timing in seconds, so
 * matching is 60 * 5 = 300.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class MaskedPartyConfig(
    var isOpen: Boolean = false, // 是否开启
    var title: String = "蒙面聚会", // 标题
    var heartBeatFrequencySeconds: Int = 60, // 多久做一次心跳，默认60s
    var videoRequestMaxSeconds: Int = 120, // 视频请求最长秒数
    var setMatchingSeconds: Int = 60 * 5, // 5分钟匹配时间
)
