/*
 * Room entity for like_relation, keyed by otherUserId, with otherUser stored through UserConverter
 * and unRead and isRemote both defaulting to true.
 */
package com.weltelor.x.like.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.weltelor.x.data.converter.UserConverter
import com.weltelor.x.db.user.User

@Keep
@Entity(tableName = "like_relation")
@TypeConverters(UserConverter::class)
data class LikeRelationship(
    @PrimaryKey
    var otherUserId: Long = -1,
    var otherUser: User? = null,

    var updatedTime: Long = 0,
    var unRead: Boolean = true,
    var isRemote: Boolean = true
)
