/*
 * Request body with nullable fields for a code, phone and country code, one-click token,
 * third-party ID and tokens, and type.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

/**
 * Every field defaults to null, so a caller sets only the values it has.
 */
@Keep
data class ThirdPartyTokensReq(
    val code : String? = null,
    val countryCode : String? = null,
    val oneClickToken : String? = null,
    val phone : String? = null,
    val thirdPartyID : String? = null,
    val thirdPartyRefreshToken : String? = null,
    val thirdPartyToken : String? = null,
    val type : String? = null
)
