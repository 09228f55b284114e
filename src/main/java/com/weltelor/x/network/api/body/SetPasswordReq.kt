/*
 * Password-setting request: country code, phone, code and password, all nullable; only countryCode
 * can be reassigned.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class SetPasswordReq(
    var countryCode: String? = null,
    val phone: String? = null,
    val code: String? = null,
    val password: String? = null
)
