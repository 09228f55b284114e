/*
 * Row view contract: attachContent installs the inner content, bind fills the row for one message
 * with its neighbours and position, and boundMessage reports the bound message.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.longlink.RoomMessage

interface MaskItem {
    fun boundMessage(): RoomMessage.CommonMsgInfo?
    fun bind(
        lifecycleOwner: LifecycleOwner, message: RoomMessage.CommonMsgInfo,
        prevMsg: RoomMessage.CommonMsgInfo?, nextMsg: RoomMessage.CommonMsgInfo?, position: Int
    )

    fun attachContent(content: MaskItemContent)
}
