/*
 * Room entity for receive_like_relation_2; its default otherUserId, Long.MIN_VALUE, falls outside
 * the DAO's >= 0 filters, and unRead and isRemote default to true.
 */
package com.weltelor.x.like.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.weltelor.x.data.converter.UserConverter
import com.weltelor.x.db.user.User

@Keep
@Entity(tableName = "receive_like_relation_2")
@TypeConverters(UserConverter::class)
data class ReceiveLikeRelationship(
    @PrimaryKey
    var otherUserId: Long = Long.MIN_VALUE,
    var otherUser: User? = null,

    var updatedTime: Long = 0,
    var unRead: Boolean = true,
    var isRemote: Boolean = true
)
