/*
 * A Room entity for the notification table, keyed by id. groupNotify and note are each turned into
 * a single column by the converters listed on the class. notifyType holds one of the companion
 * constants. The @Ignore fields otherUserId and notifyTitle are not stored, so rows read back keep
 * their defaults of -1 and null.
 */
package com.weltelor.x.notification.data

import androidx.annotation.Keep
import androidx.room.TypeConverters
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.weltelor.x.data.converter.GroupNotifyConverter
import com.weltelor.x.data.converter.NoteConverter
import com.weltelor.x.group.data.GroupNotify
import java.util.Date

@Keep
@Entity(tableName = "notification")
@TypeConverters(value = [GroupNotifyConverter::class, NoteConverter::class])
data class Notification(
        @PrimaryKey
        var id: Long = -1L,

        var notifyType: Int = -1,

        var createdTime: Date? = null,

        var groupNotify: GroupNotify? = null,

        var note: Note? = null,

        var unRead: Boolean = true,

        var disable: Boolean = false,

        var impression: Boolean = false,

        @Ignore
        var otherUserId: Long = -1,

        var userId: Long = -1,

        var replied: Boolean = false,

        @Ignore
        var notifyTitle: String? = null,

        ) {
    /**
     * The group and note types count up from 0, while the banner type is a negative value.
     */
    companion object {
        /**
         * 群通知
         */
        const val TYPE_GROUP_NOTIFY = 0
        /**
         * 普通消息通知
         */
        const val TYPE_NOTE = 1

        /**
         * 鲜花消息通知
         */
        const val TYPE_NOTE_FLOWER = 2

        /**
         * 系统banner icon
         */
        const val TYPE_SEE_BANNER = -1000

    }
}
