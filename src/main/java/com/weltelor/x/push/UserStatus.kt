/*
 * Push payload holding a user id and status; each check matches only the all-lowercase or
 * all-uppercase word.
 */
package com.weltelor.x.push

import androidx.annotation.Keep

@Keep
data class UserStatus(val id: Long? = Long.MIN_VALUE,
                      val status: String? = "") {

    fun isFake():Boolean = status == "fake" || status == "fake".toUpperCase()

    fun isBanned():Boolean = status == "banned" || status == "banned".toUpperCase()

    fun isGood():Boolean = status == "good" || status == "good".toUpperCase()
}
