/*
 * Holds one group post with its group, author, text, images, comments and likes, and flattens it
 * to an Android Parcel by hand. writeToParcel emits the fields in a fixed order, putting an int
 * presence flag before each nullable object and a flag plus a size before each list.
 * PostCreator.createFromParcel reads that same sequence back and rebuilds the post through the
 * constructor. The two methods share only this layout, so adding, removing or reordering a field
 * means changing both in step, or every later read is shifted.
 */
package com.weltelor.x.group.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Image
import java.util.Date

@Keep
data class Post(
    var id: Long = -1,
    var groupId: Long = -1,
    var groupInfo: Group? = null,
    var userInfo: PostUserInfo? = null,
    var textContent: String = "",
    var title: String? = null,
    var images: List<Image>? = null,
    var status: Int = -1,
    var commentsNum: Int = 0,
    var comments: List<CommentItem>? = null,
    var thumbUpUsers: List<PostUserInfo>? = null,
    var updatedTime: Date? = null,
    var createdTime: Date? = null,

    var isHead: Boolean = false,
    // 是否是匿名发表的帖子
    var isAnon: Boolean = false,
    // 总数
    var totalPostsNum: Int = 0,
    /**
     * 是否已经点赞
     */
    var isThumbUped: Boolean = false,
    var isTop: Boolean? = null,
    var thumbsUpNum: Int = 0,
    var totalThumbsUpNum: Int = 0
) : Parcelable {

    // Top-level comments plus all of their replies
    fun getRealCommentsCount() : Int{
        // Counts from the loaded comments list rather than commentsNum. Example: two comments, one
        // with 3 replies and one with null replies, give 3 + 0 + 2 = 5; a null list gives 0.
        var nums = 0
        comments?.forEach { commentItem ->
            nums += commentItem.replies?.size ?: 0
        }
        val commentList = comments
        return nums + (commentList?.size?:0)
    }

    /**
     * No file descriptors are written, so no special-content flags are reported.
     */
    override fun describeContents(): Int = 0
    /**
     * The flags argument is not passed on; every nested object is written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(groupId)
        // The property is copied into a local val so Kotlin can smart-cast it after the null
        // check, because a var property could change between the check and the use.
        val groupInfo = this.groupInfo
        if (groupInfo != null) {
            parcel.writeInt(1)
            groupInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val userInfo = this.userInfo
        if (userInfo != null) {
            parcel.writeInt(1)
            userInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(textContent)
        parcel.writeString(title)
        // Lists are written as a flag, then a size, then each element in order. A null list writes
        // a single 0, while an empty list writes 1 and 0, so null and empty survive the round trip
        // as different values.
        val images = this.images
        if (images != null) {
            parcel.writeInt(1)
            parcel.writeInt(images.size)
            images.forEach { image ->
                image.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(status)
        parcel.writeInt(commentsNum)
        val comments = this.comments
        if (comments != null) {
            parcel.writeInt(1)
            parcel.writeInt(comments.size)
            comments.forEach { comment ->
                comment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val thumbUpUsers = this.thumbUpUsers
        if (thumbUpUsers != null) {
            parcel.writeInt(1)
            parcel.writeInt(thumbUpUsers.size)
            thumbUpUsers.forEach { comment ->
                comment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The dates go through Java serialization, and null is written as null; the reader casts
        // back to Date?.
        parcel.writeSerializable(updatedTime)
        parcel.writeSerializable(createdTime)
        parcel.writeInt(if (isHead) 1 else 0)
        parcel.writeInt(if (isAnon) 1 else 0)
        parcel.writeInt(totalPostsNum)
        parcel.writeInt(if (isThumbUped) 1 else 0)
        // This nullable Boolean takes up to two ints: null is written as 0, true as 1 then 1, and
        // false as 1 then 0.
        val isTop = this.isTop
        if (isTop != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isTop) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(thumbsUpNum)
        parcel.writeInt(totalThumbsUpNum)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = PostCreator()
    }

    class PostCreator : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            val id = parcel.readLong()
            val groupId = parcel.readLong()
            // Any nonzero flag means an object follows. parcelableCreator looks up the creator of
            // the nested Parcelable type.
            val groupInfo: Group? = if (parcel.readInt() != 0) {
                parcelableCreator<Group>().createFromParcel(parcel)
            } else {
                null
            }
            val userInfo: PostUserInfo? = if (parcel.readInt() != 0) {
                parcelableCreator<PostUserInfo>().createFromParcel(parcel)
            } else {
                null
            }
            // textContent is never null when written, so the non-null assertion holds for parcels
            // produced by writeToParcel.
            val textContent = parcel.readString()!!
            val title = parcel.readString()
            // The size read back is used as the initial capacity, and then exactly that many
            // elements are read.
            val images: ArrayList<Image>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Image>(size)
                for (index in 0 until size) {
                    list.add(Image.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            val status = parcel.readInt()
            val commentsNum = parcel.readInt()
            val comments: ArrayList<CommentItem>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<CommentItem>(size)
                for (index in 0 until size) {
                    list.add(parcelableCreator<CommentItem>().createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            val thumbUpUsers: ArrayList<PostUserInfo>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<PostUserInfo>(size)
                for (index in 0 until size) {
                    list.add(parcelableCreator<PostUserInfo>().createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            // Reads must follow the write order exactly: the dates come after thumbUpUsers, and
            // the flags come after the dates.
            val updatedTime = parcel.readSerializable() as Date?
            val createdTime = parcel.readSerializable() as Date?
            val isHead = parcel.readInt() != 0
            val isAnon = parcel.readInt() != 0
            val totalPostsNum = parcel.readInt()
            val isThumbUped = parcel.readInt() != 0
            val isTop = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else {
                null
            }
            val thumbsUpNum = parcel.readInt()
            val totalThumbsUpNum = parcel.readInt()
            // Arguments are passed by position, so their order must match the constructor's
            // parameter order.
            return Post(
                id,
                groupId,
                groupInfo,
                userInfo,
                textContent,
                title,
                images,
                status,
                commentsNum,
                comments,
                thumbUpUsers,
                updatedTime,
                createdTime,
                isHead,
                isAnon,
                totalPostsNum,
                isThumbUped,
                isTop,
                thumbsUpNum,
                totalThumbsUpNum
            )
        }

        /**
         * Returns an all-null array that the framework fills when it reads Post arrays.
         */
        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }

    }


}
