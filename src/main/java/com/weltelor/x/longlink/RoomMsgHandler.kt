/*
 * Receives long-link messages, ignores anything that is not a room RootPacket, and routes each
 * packet by its type to MaskedPartyRepo. The packet carries its body in a protobuf Any field, so
 * every branch first checks the Any's type before unpacking it. A body of the wrong type is
 * dropped without any repo call. Most branches pass the room id with the unpacked body, while the
 * voice-connect and ack branches pass the whole root packet instead. The two type methods report
 * the RootPacket class and its Any type URL to the base handler.
 */
package com.weltelor.x.longlink

import com.google.protobuf.Message
import com.weltelor.longlink.api.handler.AbstractMessageHandler
import com.weltelor.longlink.core.callback.HeartbeatCallback
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.garvolia.common.android.util2.LogUtils

/**
 * The class is typed to RootPacket through the base class, yet handle still takes a generic
 * Message and checks the type itself.
 */
class RoomMsgHandler : AbstractMessageHandler<RoomMessage.RootPacket>() {

    override fun handle(message: Message?, heartbeat: HeartbeatCallback?) {
        // A null message also fails this check, so nothing is logged or dispatched for it.
        if (message !is RoomMessage.RootPacket) {
            return
        }
        // Logs the packet type and the name of the thread running handle, which is whichever
        // thread the caller delivers the message on.
        LogUtils.debug(TAG, message.packetType.name)
        val currentThread: Thread = Thread.currentThread()
        LogUtils.debug(TAG, "thread name :" + currentThread.name)
        val roomId = message.roomId
        val data = message.data
        when (message.packetType) {
            RoomMessage.PacketTypeEnum.PACKET_TYPE_SYSTEM -> {
                // Any.is compares the payload's type URL with the expected message type. Calling
                // unpack on a mismatch would throw, so this guard keeps a wrongly typed body from
                // raising an exception.
                if (data.`is`(RoomMessage.SystemPacket::class.java)) {
                    val systemMsg = data.unpack(RoomMessage.SystemPacket::class.java)
                    MaskedPartyRepo.onSystemPacket(systemMsg)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_CONNECT_VOICE -> {
                if (data.`is`(RoomMessage.ConnectVoiceInfo::class.java)) {
                    val connectVoiceInfo = data.unpack(RoomMessage.ConnectVoiceInfo::class.java)
                    MaskedPartyRepo.onConnectVoice(message, connectVoiceInfo)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_COMMON_MSG -> {
                if (data.`is`(RoomMessage.CommonMsgInfo::class.java)) {
                    val commonMsgInfo = data.unpack(RoomMessage.CommonMsgInfo::class.java)
                    MaskedPartyRepo.appendMessage(roomId, commonMsgInfo)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_CONTROL -> {
                if (data.`is`(RoomMessage.ControlInfo::class.java)) {
                    // Control packets are unpacked but not acted on
                    val controlInfo = data.unpack(RoomMessage.ControlInfo::class.java)

                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_ACK -> {
                if (data.`is`(RoomMessage.RoomAckInfo::class.java)) {
                    val roomAck = data.unpack(RoomMessage.RoomAckInfo::class.java)
                    MaskedPartyRepo.onAck(message, roomAck)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_SUBSCRIBE_BROADCAST -> {
                if (data.`is`(RoomMessage.RoomUserSubscribeBroadcast::class.java)) {
                    val broadcast = data.unpack(RoomMessage.RoomUserSubscribeBroadcast::class.java)
                    MaskedPartyRepo.onUserSubscribed(roomId, broadcast)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_USER_EXIT_BROADCAST -> {
                if (data.`is`(RoomMessage.RoomUserExitBroadcast::class.java)) {
                    val broadcast = data.unpack(RoomMessage.RoomUserExitBroadcast::class.java)
                    MaskedPartyRepo.onUserExited(roomId, broadcast)
                }
            }
            RoomMessage.PacketTypeEnum.PACKET_TYPE_USER_STATUS_CHANGE -> {
                if (data.`is`(RoomMessage.UserStatusChangeInfo::class.java)) {
                    val broadcast = data.unpack(RoomMessage.UserStatusChangeInfo::class.java)
                    MaskedPartyRepo.onUserStatusChanged(roomId, broadcast)
                }
            }
            else -> {

            }
        }
    }

    override fun getMessageType(): Class<RoomMessage.RootPacket> =
        RoomMessage.RootPacket::class.java

    override fun getLongLinkMessageType(): String {
        // This follows the protobuf Any type URL form: the prefix followed by the full message
        // name room_party.RootPacket.
        return "type.googleapis.com/room_party.RootPacket"
    }

    companion object {
        const val TAG = "RoomMessageHandler"
    }
}
