/*
 * Connects a party room to MaskedPartyRepo, exposing the repo's live message list for a room and
 * sending outgoing messages through it.
 */
package com.weltelor.x.masked_party.room

import androidx.lifecycle.LiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.message.data.Message

class PartyMessageViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    var messages: List<RoomMessage.CommonMsgInfo> = ArrayList()
    /**
     * Stamped onto each sent message; set it before calling sendMessage.
     */
    var roomId: String? = null

    fun observeMessages(roomId: String): LiveData<List<RoomMessage.CommonMsgInfo>> {
        return MaskedPartyRepo.getRoomMessages(roomId)
    }


    /**
     * Mutates the caller's message in place before dispatching it.
     */
    fun sendMessage(message: Message) {
        message.roomId = roomId
        message.roomType = Message.MESSAGE_ROOM_TYPE_SINGLE
        MaskedPartyRepo.dispatchMessage(message)
    }
}
