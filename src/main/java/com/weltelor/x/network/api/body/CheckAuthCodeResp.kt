/*
 * Holds countryCode, mobileNumber and smsCode; each is nullable and defaults to null, so any may
 * be omitted.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class CheckAuthCodeResp (
        val countryCode : String? = null,
        val mobileNumber : String? = null,
        val smsCode : String? = null
)
