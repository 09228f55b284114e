/*
 * Pairs an optional user ID with a source tag; from has no default, so every instance needs one.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class ContactParam(
    var userID: Long? = null,
    var from: String
) {
    /**
     * These are plain strings, so from can also hold values outside this set.
     */
    companion object {
        /**
         * 联系来源：已配对
         */
        const val FROM_CONNECTED = "connected"

        /**
         * 联系来源：甄选页
         */
        const val FROM_SELECTION = "selection"

        /**
         * 联系来源：求脱单
         */
        const val FROM_WANNA_LOVE = "wannaLove"

        /**
         * 联系来源：红娘的免费体验
         */
        const val FROM_MATCHMAKER_FREE_EXPERIENCE = "matchMakerFreeExperience"
    }
}
