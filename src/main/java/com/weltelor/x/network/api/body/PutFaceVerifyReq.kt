/*
 * Three nullable fields without defaults, so callers must pass each one explicitly.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class PutFaceVerifyReq(
    var token: String?,
    var step: Int?,
    var data: String?
)
