/*
 * Response carrying an SMS code with its action, phone number, country code and creation time;
 * every field may be null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class DebugAuthCodeResp(
    val action: String? = null,
    val countryCode: String? = null,
    val createdTime: String? = null,
    val mobileNumber: String? = null,
    val smsCode: String? = null
)
