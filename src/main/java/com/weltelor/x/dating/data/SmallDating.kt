/*
 * Links two user IDs, a dating ID and an int status, all defaulting to -1.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class SmallDating(
    var userID: Long = -1L,
    var otherUserID: Long = -1L,
    var datingID: Long = -1L,
    var status: Int = -1,
)
