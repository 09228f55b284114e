/*
 * Request with optional country code, phone and action strings, all defaulting to null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class GetAuthCodeReq(
    val countryCode: String? = null,
    val phone: String? = null,
    val action: String? = null
)
