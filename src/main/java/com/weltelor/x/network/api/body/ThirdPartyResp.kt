/*
 * Response body carrying a third-party ID, token, refresh token and a containMobile flag, all
 * required and non-null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ThirdPartyResp(
    val containMobile: Boolean,
    val thirdPartyID: String,
    val thirdPartyRefreshToken: String,
    val thirdPartyToken: String
)
