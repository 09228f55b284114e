/*
 * Request body holding an optional auth code and type, both defaulting to null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ThirdPartyReq(
    val authCode : String? = null,
    val type : String? = null
)
