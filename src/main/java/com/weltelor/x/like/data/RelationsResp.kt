/*
 * Carries a total, two id lists, a count and a user list; each list defaults to null.
 */
package com.weltelor.x.like.data

import androidx.annotation.Keep
import com.weltelor.x.db.user.User

@Keep
data class RelationsResp(
    val total: Long = 0,
    val turnOverIds: List<Long>? = null,
    val boughtIds: List<Long>? = null,
    val turnOverTodayTimes: Long = 0,
    var data: List<User>? = null,
)
