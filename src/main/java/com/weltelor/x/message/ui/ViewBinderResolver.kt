/*
 * Chooses which ItemViewBinder class draws a chat message, based on its msgType and on whether the
 * message is the user's own. invoke forwards to resolveViewBinder. That method first checks the
 * types drawn the same way in either direction, then a table for sent messages or one for received
 * messages. Types that depend on a payload fall back to TextLeftViewBinder when that payload is
 * null. Any unlisted type falls back to the text binder for its side.
 */
package com.weltelor.x.message.ui

import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.item.viewbinder.AudioLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.AudioRightBinder
import com.weltelor.x.message.ui.item.viewbinder.CardImageRightBinder
import com.weltelor.x.message.ui.item.viewbinder.CenterTextBinder
import com.weltelor.x.message.ui.item.viewbinder.DatingCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.DatingRemindViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerCardViewBinder2
import com.weltelor.x.message.ui.item.viewbinder.FlowerNewCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerNewCardRightBinder
import com.weltelor.x.message.ui.item.viewbinder.ImageRightViewBinder
import com.weltelor.x.message.ui.item.viewbinder.MatchmakerOrderBinder
import com.weltelor.x.message.ui.item.viewbinder.MatchmakerPromotionBinder
import com.weltelor.x.message.ui.item.viewbinder.MessageHeadViewBinder
import com.weltelor.x.message.ui.item.viewbinder.PromotionLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.QuestionnaireViewBinder
import com.weltelor.x.message.ui.item.viewbinder.SeeCardBinder
import com.weltelor.x.message.ui.item.viewbinder.SeeCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.TextLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.TextRightBinder
import com.weltelor.x.message.ui.item.viewbinder.UserCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefCardRightBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefImageCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefImageCardRightBinder
import com.weltelor.x.notification.data.Reference
import me.drakeet.multitype.ItemViewBinder
import kotlin.reflect.KClass

/**
 * Implementing Function2 lets this object be passed wherever a plain two-argument function from
 * position and message to a binder class is expected.
 */
object ViewBinderResolver : Function2<Int, Message, KClass<out ItemViewBinder<Message, *>>> {
    /**
     * The position is passed along but plays no part in the choice.
     */
    override fun invoke(position: Int, message: Message): KClass<out ItemViewBinder<Message, *>> {
        return resolveViewBinder(position, message)
    }

    private fun resolveViewBinder(position: Int, message: Message): KClass<out ItemViewBinder<Message, *>> {
        // 不区分收发方向的消息类型
        when (message.msgType) {
            "head" -> return MessageHeadViewBinder::class
            "checkread" -> return CenterTextBinder::class
            "selfMessage" -> return TextRightBinder::class
            "toMeMyVoice" -> return AudioRightBinder::class
            "toOtherMyVoice" -> return AudioLeftViewBinder::class
            "datingCard" -> return if (message.datingCard == null) TextLeftViewBinder::class else DatingCardViewBinder::class
            "datingRemind" -> return DatingRemindViewBinder::class
            "hightlook" -> {
                // hightlook is drawn with the same centered text binder as checkread.
                return CenterTextBinder::class
            }
            "mmpromotion" -> return if (message.mmPromotion == null) TextLeftViewBinder::class else MatchmakerPromotionBinder::class
        }
        // Reached only when msgType matched none of the shared cases above; isMe then picks the
        // sent-message table.
        if (message.isMe) {
            when (message.msgType) {
                "flower_new" -> return FlowerNewCardRightBinder::class
                "seeCard" -> return SeeCardBinder::class
                "image" -> return CardImageRightBinder::class
                "audio" -> return AudioRightBinder::class
                "text" -> return TextRightBinder::class
                "reference" ->
                    return if (message.reference?.referenceType == Reference.TYPE_IMAGE)
                        // Any reference that is not TYPE_IMAGE, including a null reference, gets
                        // the non-image card binder.
                        UserRefImageCardRightBinder::class else UserRefCardRightBinder::class
                "flower" -> return FlowerCardViewBinder2::class
            }
            // Sent messages whose type is missing from this table, such as userCard, promotion or
            // questionnaire, are drawn as right-side text.
            return TextRightBinder::class
        } else {
            when (message.msgType) {
                "flower_new" -> return FlowerNewCardLeftViewBinder::class
                "seeCard" -> return SeeCardViewBinder::class
                "image" -> return ImageRightViewBinder::class
                "audio" -> return AudioLeftViewBinder::class
                "text" -> return TextLeftViewBinder::class
                "userCard" -> return UserCardViewBinder::class
                "promotion" -> return if (message.promotion == null) TextLeftViewBinder::class else PromotionLeftViewBinder::class
                "payReceipt" -> return MatchmakerOrderBinder::class
                "reference" ->
                    return if (message.reference?.referenceType == Reference.TYPE_IMAGE)
                        // As on the sent side, a null reference or any non-image type gets the
                        // plain reference card.
                        UserRefImageCardLeftViewBinder::class else UserRefCardLeftViewBinder::class
                "flower" -> return FlowerCardViewBinder::class
                "questionnaire" -> return QuestionnaireViewBinder::class

            }
        }
        // Only received messages with an unlisted type reach this line, because the sent branch
        // always returns before it.
        return TextLeftViewBinder::class
    }

}
