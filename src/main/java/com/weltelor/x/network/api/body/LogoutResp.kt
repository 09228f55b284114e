/*
 * Logout response payload; every field is nullable and defaults to null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class LogoutResp(
    val reason: String? = null,
    val type: String? = null,
    val userID: Int? = null,
)
