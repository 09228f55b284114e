/*
 * Connects a multi-user party room screen to MaskedPartyRepo. It exposes the repo's live streams
 * for messages, users, user count, connection acks and voice connections, and forwards enter, exit
 * and outgoing-message calls using this room's ids.
 */
package com.weltelor.x.masked_party.room

import androidx.lifecycle.LiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.data.RoomBaseInfoResp
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.message.data.Message

class PartyRoomVm(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * roomId and partyId must be assigned before any method that reads them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomId: String
    lateinit var partyId: String
    var roomBaseInfo: RoomBaseInfoResp? = null
    var users: List<RoomMessage.RoomUserInfo> = ArrayList()
    var messages: List<RoomMessage.CommonMsgInfo> = ArrayList()

    fun getRoomMessagesLive(): LiveData<List<RoomMessage.CommonMsgInfo>> {
        return MaskedPartyRepo.getRoomMessages(roomId)
    }

    fun joinRoom() {
        MaskedPartyRepo.enterRoom(roomId, partyId)
    }

    fun leaveRoom() {
        MaskedPartyRepo.exitRoom(roomId)
    }

    fun getConnectStateLive() = MaskedPartyRepo.observeAck()


    fun getUserCountLive() = MaskedPartyRepo.observeUserCount()

    /**
     * Unlike the get…Live functions, connectVoiceLive and userLive are fetched from the repo once,
     * when the view model is constructed, rather than on each call.
     */
    val connectVoiceLive: LiveData<Pair<Long, RoomMessage.ConnectVoiceInfo>> = MaskedPartyRepo.observeConnectVoice()

    val userLive: LiveData<List<RoomMessage.RoomUserInfo>> = MaskedPartyRepo.observeRoomUsers()
    fun sendMessage(commonMsg: Message) {
        // Every outgoing message is stamped with this room and room type MANY before dispatch.
        commonMsg.roomId = roomId
        commonMsg.roomType = Message.MESSAGE_ROOM_TYPE_MANY
        MaskedPartyRepo.dispatchMessage(commonMsg)
    }
}
