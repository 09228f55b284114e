/*
 * Token reply; every field is nullable, including the token value and its Date expiry.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep
import java.util.Date

@Keep
data class GetTokenResp(
    var id: String?,
    var idCardName: String?,
    var idCardNumber: String?,
    var value: String?,
    var expiredTime: Date?
)
