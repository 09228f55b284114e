/*
 * Request body carrying otherUserID as a mutable Long, unlike the read-only properties of the
 * other bodies.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class UnMatchReq(
    var otherUserID: Long
)
