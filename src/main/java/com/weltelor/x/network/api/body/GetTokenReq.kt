/*
 * Request body carrying the ID card holder's name and number, both non-null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class GetTokenReq(
    var idCardName: String,
    var idCardNumber: String
)
