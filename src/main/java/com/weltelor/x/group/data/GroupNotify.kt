/*
 * Room entity for the group_notify table, one row per notification, with two class-level type
 * converters for the nested user-info fields. notifyType holds one of the companion codes.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.weltelor.x.data.Image
import com.weltelor.x.data.converter.NotifyUserInfoConverter
import com.weltelor.x.data.converter.ToUserInfoConverter
import java.util.Date

@Entity(tableName = "group_notify")
@Keep
@TypeConverters(NotifyUserInfoConverter::class, ToUserInfoConverter::class)
data class GroupNotify(
    @PrimaryKey var id: Long = -1L,   //通知id
    var postId: Long? = -1L, //动态id
    var headImage: Image? = null,   //通知头像
    var userId: Long? = null, //通知人id
    var notifyUserInfo: NotifyUserInfo? = null, //通知人信息
    var toId: Long? = null,  //回复的对象uid
    var toUserInfo: ToUserInfo? = null, //回复的对象信息
    var notifyType: Int? = null,  //通知类型
    var content: String? = null, //内容
    var createdTime: Date? = null, //添加时间
    var unRead: Boolean? = true,
    var commentId: Long? = null,
) {
    /**
     * Codes 0 and 4, and 1 and 5, share a label yet stay distinct values.
     */
    companion object {
        const val NOTIFY_TYPE_DONGTAI_PRAISE = 0 // 动态点赞
        const val NOTIFY_TYPE_PINGLUN_PRAISE = 1 // 评论点赞
        const val NOTIFY_TYPE_PINGLUN = 2 // 发动态评论
        const val NOTIFY_TYPE_REPLY = 3 // 评论回复
        const val NOTIFY_TYPE_DONGTAI_LIKE = 4 // 动态点赞
        const val NOTIFY_TYPE_PINGLUN_LIKE = 5 // 评论点赞
    }
}
