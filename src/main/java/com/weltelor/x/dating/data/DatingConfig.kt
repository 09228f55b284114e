/*
 * Carries dating configuration values; the numeric fields default to -1 when unset, while the
 * video level defaults to 1.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class DatingConfig(var timeStart: Int = -1,//开始时间
                        var timeEnd: Int = -1,//结束时间
                        var dateWindow: Int = -1,//约会窗口时间
                        var datingDuration: Int = -1,// 约会时长
                        var datingFeedbacks: MutableList<String>? = null,// 反馈不一样的其他理由
                        var datingVideoLevel: Int = 1// 约会视频的等级 1:低 2:中 3:高
) {
    companion object {
        /**
         * These level constants match the 1-to-3 range of datingVideoLevel, whose default equals
         * DATING_VIDEO_LEVEL_DOWN.
         */
        const val DATING_VIDEO_LEVEL_DOWN = 1
        const val DATING_VIDEO_LEVEL_MIDDLE = 2
        const val DATING_VIDEO_LEVEL_HIGH = 3

    }
}
