/*
 * Login reply where every field has a default, with userID using Long.MIN_VALUE instead of null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class LoginResp(
        var accessToken: String? = null,
        var expireTime: String? = null,
        var userID: Long = Long.MIN_VALUE,
        var dualCheck: Boolean? = null
)
