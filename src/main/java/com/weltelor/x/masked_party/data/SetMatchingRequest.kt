/*
 * Holds a group room id and another user's id for a matching request.
 */
package com.weltelor.x.masked_party.data

import androidx.annotation.Keep

@Keep
data class SetMatchingRequest(
    var groupRoomId: String? = null, // 房间id
    var anotherUserId: Long = -1,   // 另一个用户id
)
