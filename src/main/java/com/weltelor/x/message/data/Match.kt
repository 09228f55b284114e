/*
 * Room entity for the matchs table, recording a match between userID and another user with its
 * source, status, chat permission and expiry; the companion constants give the values of
 * matchingType and source.
 */
package com.weltelor.x.message.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The primary key is otherUserID, not id, so each other user can have at most one row in this
 * table.
 */
@Entity(tableName = "matchs")
@Keep
data class Match (
    var id: Long = -1L,
    var userID: Long = -1L,
    @PrimaryKey
    var otherUserID: Long = -1L,
    var source: Int = -1,
    var status: Int = -1,
    var canChat: Boolean = false,
    var since: Long = -1L,
    var createdTime: Date? = null,
    var datingStatus: Int = -1,
    var unRead: Boolean = true,
    var matchingType: Int = MATCH_TYPE_DEFAULT,
    var expiredTime: Date? = null, //到期时间
){
    companion object{
        /**
         * Conversation.isSpecialConversation treats any value except this default as special.
         */
        const val   MATCH_TYPE_DEFAULT = 0
        const val   MATCH_TYPE_ACTIVE = 1
        const val   MATCH_TYPE_PASSIVE = 2

        const val   MATCH_SOURCE_CREATEDBY_USER: Int = 0
        const val   MATCH_SOURCE_CREATEDBY_MATCHMAKER: Int = 2
        const val   MATCH_SOURCE_CREATEDBY_SEND_FLOWER: Int = 4
        const val   MATCH_SOURCE_CREATEDBY_SAME_CITY: Int = 5
        const val   MATCH_SOURCE_CREATEDBY_GROUP: Int = 6
        const val   MATCH_SOURCE_CREATEDBY_NOTE: Int = 7
        const val   MATCH_SOURCE_CREATEDBY_SINGLES_GROUP = 8
    }
}
