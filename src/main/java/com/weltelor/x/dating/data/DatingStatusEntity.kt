/*
 * Room row, keyed by the other user's ID, recording whether that dating status was updated.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "dating_status")
data class DatingStatusEntity(
    @PrimaryKey var otherUserID: Long = -1,
    var updated: Boolean = false,
)
