/*
 * Chooses which item view binder class renders a chat message. Messages the current user sent go
 * to right-side binders, and all other messages go to left-side binders. Within each side, image
 * messages get a card image binder. Text and every other message type fall back to the text
 * binder, so an unknown type still renders as text.
 */
package com.weltelor.x.masked_party.ui

import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.data.isSentByCurrentUser
import com.weltelor.x.masked_party.ui.viewbinder.CardImageBinder
import com.weltelor.x.masked_party.ui.viewbinder.CardImageRightBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextLeftBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextRightBinder
import me.drakeet.multitype.ItemViewBinder
import kotlin.reflect.KClass

internal object MaskedPartyVideoChatActBinderLinker : (Int, RoomMessage.CommonMsgInfo) -> KClass<out ItemViewBinder<*, *>> {
    override fun invoke(index: Int, commonMsgInfo: RoomMessage.CommonMsgInfo): KClass<out ItemViewBinder<*, *>> {
        return when {
            // The position index is never read. The choice rests only on the sender and the
            // message type. For example, an image sent by someone else resolves to
            // CardImageBinder.
            commonMsgInfo.isSentByCurrentUser() -> when (commonMsgInfo.messageType) {
                RoomMessage.MessageType.text -> TextRightBinder::class
                RoomMessage.MessageType.image -> CardImageRightBinder::class
                else -> TextRightBinder::class
            }
            else -> when (commonMsgInfo.messageType) {
                RoomMessage.MessageType.text -> TextLeftBinder::class
                RoomMessage.MessageType.image -> CardImageBinder::class
                else -> TextLeftBinder::class
            }
        }
    }
}
