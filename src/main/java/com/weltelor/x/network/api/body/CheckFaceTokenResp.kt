/*
 * Response holding a bizToken, its expiry time as text and a user ID; every field may be null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class CheckFaceTokenResp(
    val bizToken: String? = null,
    val expiredTime: String? = null,
    val userID: Int? = null
)
