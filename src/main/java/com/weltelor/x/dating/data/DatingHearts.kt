/*
 * Pairs a dating ID with a text status; datingID defaults to -1 and status to null.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class DatingHearts(val datingID: Long = -1, val status: String? = null) {
    companion object {
        /**
         * The status field is meant to hold one of these values, but it is a plain String, so any
         * other text is also accepted.
         */
        const val STATUS_DATING_HEARTS_ENTERED = "entered"//进入约会
        const val STATUS_DATING_HEARTS_ONLINE = "online"//约会中准备开始
        const val STATUS_DATING_HEARTS_READY = "ready"//约会中已准备开始
        const val STATUS_DATING_HEARTS_QUIT = "quit"//退出约会
        const val STATUS_DATING_HEARTS_OTHER_QUIT = "otherQuit"//取消约会
        const val STATUS_DATING_HEARTS_LOST = "lost"//放弃约会
        const val STATUS_DATING_HEARTS_ABSENT = "absent"//缺席约会
        const val STATUS_DATING_HEARTS_UNMATCH = "unmatch"//不匹配
    }
}
