/*
 * Inner content of a message row: bind draws one message, and actions lists optional label and
 * Runnable pairs.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.longlink.RoomMessage

interface MaskItemContent {
    fun bind(lifecycleOwner: LifecycleOwner,message: RoomMessage.CommonMsgInfo, position: Int)

    val actions: List<Pair<String, Runnable>?>?
}
