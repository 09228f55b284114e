/*
 * Login request of country code, phone, code and password, all nullable.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class LoginReq(
    var countryCode: String?,
    var phone: String?,
    var code: String?,
    var password: String?
)
