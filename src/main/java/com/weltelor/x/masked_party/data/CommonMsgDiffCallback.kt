package com.weltelor.x.masked_party.data

import androidx.recyclerview.widget.DiffUtil
import com.weltelor.x.longlink.RoomMessage

/**
 * Diff of two room message lists, new list first. A row is the same message when both carry the
 * same server msgId, or (for messages sent from this device, which have no msgId yet) the same
 * clientId.
 */
class CommonMsgDiffCallback(
    private val newList: List<RoomMessage.CommonMsgInfo>,
    private val oldList: List<RoomMessage.CommonMsgInfo>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        if (old.msgId.isNotEmpty() && new.msgId.isNotEmpty()) {
            return old.msgId == new.msgId
        }
        return old.clientId.isNotEmpty() && old.clientId == new.clientId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
