/*
 * Defines a chat message that Room stores as a row of the "messages" table and that Android can
 * pass between components as a Parcelable. One data class carries each payload kind in its own
 * nullable field, beside sender, receiver, time, type, status and source. The companion holds the
 * codes for status, source, message type and room type, and only isMe reads state from outside the
 * class.
 */
package com.weltelor.x.message.data

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import androidx.room.Ignore
import com.weltelor.x.data.Audio
import com.weltelor.x.data.DatingCard
import com.weltelor.x.data.DatingRemind
import com.weltelor.x.data.Flower
import com.weltelor.x.data.Image
import com.weltelor.x.data.MMPromotion
import com.weltelor.x.data.PayReceipt
import com.weltelor.x.data.Promotion
import com.weltelor.x.data.Sensitive
import com.weltelor.x.data.Text
import com.weltelor.x.data.UserCard
import com.weltelor.x.data.Video
import com.weltelor.x.data.converter.DatingCardConverter
import com.weltelor.x.data.converter.DatingRemindConverter
import com.weltelor.x.data.converter.FlowerConverter
import com.weltelor.x.data.converter.MMPromotionConverter
import com.weltelor.x.data.converter.PayReceiptConverter
import com.weltelor.x.data.converter.PromotionConverter
import com.weltelor.x.data.converter.QuestionnaireConverter
import com.weltelor.x.data.converter.ReferenceConverter
import com.weltelor.x.data.converter.SensitiveConverter
import com.weltelor.x.data.converter.UserCardConverter
import com.weltelor.x.notification.data.Reference
import com.weltelor.x.repository.AccountRepository
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Keep
@Entity(tableName = "messages")
@TypeConverters(
    UserCardConverter::class,
    DatingRemindConverter::class,
    PromotionConverter::class,
    SensitiveConverter::class,
    MMPromotionConverter::class,
    DatingCardConverter::class,
    PayReceiptConverter::class,
    FlowerConverter::class,
    ReferenceConverter::class,
    QuestionnaireConverter::class
)
@Parcelize
data class Message(
        @PrimaryKey
        var clientID: String = "-1",
        var createdTime: Date? = null,
        var msgType: String? = null,
        var receiverID: Long? = null,
        var senderID: Long? = null,
        var id: Long = -1,
        var image: Image? = null,
        var audio: Audio? = null,
        var text: Text? = null,
        var video: Video? = null,
        var sensitive: Sensitive? = null,
        var userCard: UserCard? = null,
        var promotion: Promotion? = null,
        var mmPromotion: MMPromotion? = null,
        var datingRemind: DatingRemind? = null,
        var payReceipt: PayReceipt? = null,
        var flower: Flower? = null,
        var status: Int = MESSAGE_STATUS_UNKNOWN,
        var played: Boolean = false,
        var source: Int = MESSAGE_SOURCE_DEFAULT,
        var datingCard: DatingCard? = null,
        @Ignore var isLast: Boolean = false,
        var isBeRead: Boolean = false,
        var reference: Reference? = null,
        var questionnaire: Questionnaire? = null,
        @Ignore var roomId: String? = null,
        @Ignore var roomType: Int? = null
        ) : Parcelable {

    companion object {

        /**
         * Codes for source, which defaults to MESSAGE_SOURCE_DEFAULT (0).
         */
        const val MESSAGE_SOURCE_DEFAULT = 0
        const val MESSAGE_SOURCE_MY_LIKE = 1
        const val MESSAGE_SOURCE_SAME_CITY = 2
        const val MESSAGE_SOURCE_SEND_FLOWER = 3
        const val MESSAGE_SOURCE_GROUP = 4
        const val MESSAGE_SOURCE_NOTE = 5

        /**
         * Codes for status, which starts at MESSAGE_STATUS_UNKNOWN (0) until something sets it.
         */
        const val MESSAGE_STATUS_UNKNOWN = 0
        const val MESSAGE_STATUS_NORMAL = 1
        const val MESSAGE_STATUS_SENDING = 2
        const val MESSAGE_STATUS_FAILED = 3

        /**
         * Type strings are plain, case-sensitive values, so "mmpromotion" and "userCard" must be
         * matched exactly as written here.
         */
        const val MESSAGE_TYPE_IMAGE = "image"
        const val MESSAGE_TYPE_AUDIO = "audio"
        const val MESSAGE_TYPE_TEXT = "text"
        const val MESSAGE_TYPE_VIDEO = "video"
        const val MESSAGE_TYPE_USERCARD = "userCard"
        const val MESSAGE_TYPE_PROMOTION = "promotion"
        const val MESSAGE_TYPE_DATINGREMIND = "datingRemind"
        const val MESSAGE_TYPE_DATINGCARD = "datingCard"
        const val MESSAGE_TYPE_MMPROMOTION = "mmpromotion"
        const val MESSAGE_TYPE_CHECKREAD = "checkread"
        const val MESSAGE_TYPE_PAY_RECEIPT = "payReceipt"
        const val MESSAGE_TYPE_FLOWER = "flower"
        const val MESSAGE_TYPE_HEAD = "head"
        const val MESSAGE_TYPE_HEIGHTLOOK = "hightlook"
        const val MESSAGE_TYPE_AUTO_HI = "selfMessage"
        const val MESSAGE_TYPE_SEE_CARD = "seeCard"
        const val MESSAGE_TYPE_TO_ME_MY_VOICE = "toMeMyVoice"
        const val MESSAGE_TYPE_TO_OTHER_MY_VOICE = "toOtherMyVoice"
        const val MESSAGE_TYPE_FLOWER_NEW = "flower_new"

        const val MESSAGE_TYPE_REFERENCE = "reference"
        const val MESSAGE_TYPE_QUESTIONNAIRE = "questionnaire"
        /**
         * The room-type codes run opposite to what a count would suggest: single is 1 and many is
         * 0.
         */
        const val MESSAGE_ROOM_TYPE_SINGLE = 1
        const val MESSAGE_ROOM_TYPE_MANY = 0
    }

    // True when the current user sent this message
    val isMe: Boolean
        get() {
            // The id is read again on every access, so the result follows the signed-in account;
            // with no backing field, isMe is neither a column nor parcelled.
            val userId = AccountRepository.getUserId()
            // A null senderID yields false whatever getUserId returns; senderID 42 with user id 42
            // yields true.
            return senderID != null && userId == senderID
        }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int = 0
}
