/*
 * Parcelable model of one comment on a post, with author info, timestamps, like state and reply
 * targets; replies nest as an optional list of the same type, so a thread can form a tree.
 */
package com.weltelor.x.group.data

import android.os.Parcelable
import androidx.annotation.Keep
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class CommentItem(
    var commentUserInfo: PostUserInfo,
    var createdTime: Date,
    var id: Long,
    var isDeleted: Boolean,
    var isThumbUped: Boolean,
    var parentId: Long,
    var postId: Long,
    var thumbsUpNum: Long,
    var replies: MutableList<CommentItem>? = null,
    var status: Int,
    var textContent: String,

    /**
     * 回复哪条评论Id
     */
    var toId: Long,

    /**
     * 回复哪个用户Id
     */
    var toUserId: Long,

    /**
     * 回复哪条评论用户
     */
    var toUserInfo: PostUserInfo?,
    var updatedTime: Date,
    var userId: Long
): Parcelable {

    fun isParentComment(): Boolean {
        // A parentId of zero or below, such as 0 or -1, marks a top-level comment.
        return parentId <= 0L
    }
}
