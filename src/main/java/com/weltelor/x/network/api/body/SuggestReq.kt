/*
 * Request body with an optional count and list of users, both null by default.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

import com.weltelor.x.db.user.User

@Keep
data class SuggestReq(
    val count: Long? = null,
    val data: List<User>? = null
)
