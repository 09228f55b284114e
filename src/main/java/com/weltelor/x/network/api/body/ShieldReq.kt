/*
 * Request body naming exactly one user id, which is non-null and must be supplied.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ShieldReq(
    var userId: Long
)
