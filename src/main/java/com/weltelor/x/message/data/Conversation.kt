/*
 * Room entity for the conversations table, also Parcelable, holding one chat's latest message,
 * unread count, display flags and expiry time. MessageConverter is registered for its columns, and
 * expiredTimeRatio is marked @Ignore, so it is never stored and reads back as its default 2f.
 */
package com.weltelor.x.message.data

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "conversations")
@TypeConverters(MessageConverter::class)
@Parcelize
@Keep
data class Conversation (
    @PrimaryKey
    var id: Long = -1L,

    var latestMessage: Message? = null,
    var unread: Int = 0,
    var updateTimeStamp: Long = -1L,
    var hasToConfirmDating: Boolean = false,
    var matchingType: Int = 0,
    var source: Int = -1,
    var isTopping: Boolean = false,
    var isPopWindowOpen: Boolean = true,
    var isVip: Boolean = false,
    var receiveFlowerCount: Int = 0,
    var expiredTime: Date? = null, //到期时间
    @Ignore
    var expiredTimeRatio: Float = 2f //过期时间系数
): Parcelable{
    /**
     * Negative ids reserved for built-in conversations, chosen so they cannot clash with the
     * default -1 id.
     */
    companion object{
        const val  LITTLE_HELPER_ID: Long = -1000//小助手会话ID
        const val  MATCH_MAKER_ID: Long = -1001//红娘会话ID
        const val  RECEIVE_SAME_CITY_CONVERSATION_ID: Long = -1002//同城会话ID
        const val  SEE_ITEM_ID: Long = -1003//看见会话ID
    }

    /**
     * True for any of the four reserved ids, or for any matchingType other than
     * Match.MATCH_TYPE_DEFAULT (0); e.g. id 5 with matchingType 1 counts as special.
     */
    val isSpecialConversation: Boolean
        get() = id == MATCH_MAKER_ID || id == LITTLE_HELPER_ID || id == RECEIVE_SAME_CITY_CONVERSATION_ID || id == SEE_ITEM_ID || matchingType != Match.MATCH_TYPE_DEFAULT

}
