/*
 * Request naming another user by a Long ID that cannot be null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class DebugForcesMatchReq(
    var otherUserID: Long
)
