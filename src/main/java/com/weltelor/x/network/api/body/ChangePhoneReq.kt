/*
 * Groups bizToken, code, countryCode and phone as four required strings.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ChangePhoneReq(
        val bizToken: String,
        val code : String,
        val countryCode : String,
        val phone : String
)
