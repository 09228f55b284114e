/*
 * Request carrying a single mutable token string that cannot be null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class CheckOneClickTokenReq(
    var token: String
)
