/*
 * Holds the client-side state of one masked-party chat room and talks to the server in two ways:
 * REST calls through the lazily built api and protoApi services, and packets sent over the long
 * link with LongLinkHelper. enterRoom records roomId and partyId, sends a subscribe packet that
 * RetryHandler resends until acknowledged, loads message history and the user list, and starts a
 * periodic heartbeat. Incoming long-link events arrive through the on* methods, which update the
 * in-memory caches and post to LiveData. Outgoing chat messages pass through dispatchMessage,
 * which uploads local media first; each message the server accepts is echoed into the local cache.
 * exitRoom tears the room state down again.
 */
package com.weltelor.x.masked_party.repo

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.protobuf.Any
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.utils.image.skipFirst
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.longlink.LongLinkHelper
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.api.MaskedPartyApi
import com.weltelor.x.masked_party.data.BaseUserInfoResp
import com.weltelor.x.masked_party.data.PartyBaseInfoResp
import com.weltelor.x.masked_party.data.PartyDialogResp
import com.weltelor.x.masked_party.data.PartyEntrancePreCheckResp
import com.weltelor.x.masked_party.data.RoomBaseInfoResp
import com.weltelor.x.masked_party.data.SetMatchingRequest
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.message.data.ClientIdGenerator
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.LogUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicLong

/**
 * CheckResult is suppressed because several Rx subscriptions here are fire-and-forget and their
 * Disposables are dropped.
 */
@SuppressLint("CheckResult")
object MaskedPartyRepo {
    private const val TAG = "MaskedPartyRepo"
    /**
     * Built once as "android/<release>/<brand>/<model>"; brand and model are URL-encoded as UTF-8
     * so spaces or slashes in them cannot split the path-like format. Every outgoing RootPacket
     * carries this value.
     */
    private val osVersion: String = "android/${Build.VERSION.RELEASE}/${URLEncoder.encode(Build.BRAND, "UTF-8")}/" +
            URLEncoder.encode(Build.MODEL, "UTF-8")

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that first initializes this object.
     */
    private val handler = RetryHandler()

    private const val RETRY_DELAY_MS = 3000L
    private const val MAX_RETRY_TIMES = 3

    /**
     * Read once when the object is initialized and reused for every packet afterwards.
     */
    private val deviceId = LongLinkHelper.deviceId

    /**
     * The room currently entered; null means no room is active. updateRoomUser, onUserExited and
     * onConnectVoice ignore events for any other room, and reconnect does nothing while this is
     * null.
     */
    private var roomId: String? = null
    private var partyId: String? = null
    /**
     * Last known member list; updateRoomUser always replaces it with a new list and never mutates
     * it.
     */
    private var roomUsers: List<RoomMessage.RoomUserInfo>? = null
    private var roomMessageLiveDataMap: HashMap<String, MutableLiveData<List<RoomMessage.CommonMsgInfo>>> = hashMapOf()
    /**
     * Per-room message lists, kept alongside roomMessageLiveDataMap so that appends can build on
     * the previous list.
     */
    private var roomMessageCache: HashMap<String, List<RoomMessage.CommonMsgInfo>> = hashMapOf()
    private var roomUsersLiveData = MutableLiveData<List<RoomMessage.RoomUserInfo>>()
    private var connectVoiceLiveData = MutableLiveData<Pair<Long, RoomMessage.ConnectVoiceInfo>>()
    private var ackLiveData = MutableLiveData<Ack>()

    /**
     * Kept apart from roomUsers.size because the server total (roomUserTotal) can differ from the
     * number of users actually listed.
     */
    private var userCount: AtomicLong = AtomicLong(0L)
    private var userCountLiveData = MutableLiveData<Long>()
    private var systemPacketLiveData = MutableLiveData<RoomMessage.SystemPacket>()

    /**
     * Set only from a subscribe acknowledgement and cleared on exit; getConnectVoiceInfo exposes
     * it.
     */
    private var connectVoiceInfo: RoomMessage.ConnectVoiceInfo? = null

    private val protoApiLazy = lazy { MaskedPartyApi.protoApi }
    private val apiLazy = lazy { MaskedPartyApi.api }

    private var heartBeatTimer: Disposable? = null

    /**
     * roomId must be assigned before sendRoomSubscribe, because that packet reads this.roomId.
     * With no configured frequency the heartbeat runs every 60 s, that is 60 * 1000 = 60000 ms.
     */
    fun enterRoom(roomId: String, partyId: String) {
        this.roomId = roomId
        this.partyId = partyId
        sendRoomSubscribe()
        subscribeRoom(roomId, partyId)
        val config = ConfigRepository.getInstance().getConfig()
        val heartBeatFrequencySeconds = config?.maskedPartyConfig?.heartBeatFrequencySeconds ?: 60
        heartBeatTimer = RxUtils.runEvery(heartBeatFrequencySeconds * 1000L) {
            sendHeartBeat()
        }
    }

    /**
     * Repeats the entry sequence for the current room after the long link comes back. The old
     * heartbeat timer is disposed first so only one timer keeps running. partyId!! relies on
     * enterRoom having set partyId together with roomId.
     */
    fun reconnect() {
        if (null == roomId) {
            return
        }
        heartBeatTimer?.dispose()
        sendRoomSubscribe()
        subscribeRoom(roomId!!, partyId!!)
        val config = ConfigRepository.getInstance().getConfig()
        val heartBeatFrequencySeconds = config?.maskedPartyConfig?.heartBeatFrequencySeconds ?: 60
        heartBeatTimer = RxUtils.runEvery(heartBeatFrequencySeconds * 1000L) {
            sendHeartBeat()
        }
    }

    fun getOsVersion() = osVersion

    /**
     * Runs two independent requests. History replaces the room's message cache and list, and the
     * user list replaces roomUsers and resets userCount to the server total. Failures are only
     * logged, so the cached values stay as they were.
     */
    private fun subscribeRoom(roomId: String, partyId: String) {
        // The cache is replaced here as well, so later appends build on the fetched history and
        // not on an empty list.
        protoApi.fetchRoomMessages(roomId).subscribe({ data ->
            roomMessageCache[roomId] = data.infoListList
            getOrCreateRoomMessageLiveData(roomId).postValue(data.infoListList)
        }, { throwable ->
            LogUtils.error(TAG, "messages", throwable)
        })
        protoApi.fetchRoomUsers(partyId).subscribe({ data ->
            roomUsers = data.infoListList
            roomUsersLiveData.postValue(data.infoListList)
            userCount.set(data.roomUserTotal)
            userCountLiveData.postValue(userCount.get())
        }, { throwable ->
            LogUtils.error(TAG, "users", throwable)
        })
    }

    fun fetchPartyInfo(): Observable<PartyBaseInfoResp> {
        return api.fetchPartyBaseInfo()
    }

    fun enrollParty(): Observable<NoBodyEntity> {
        return api.enroll()
    }

    fun fetchPartyDialog(): Observable<PartyDialogResp> {
        return api.fetchPopupInfo()
    }

    fun fetchEntrancePreCheck(id: String): Observable<PartyEntrancePreCheckResp> {
        return api.fetchEntrancePreCheck(id)
    }

    fun fetchRoomInfo(partyId: String?): Observable<RoomBaseInfoResp> {
        return api.roomBaseInfo(partyId)
    }

    fun fetchUserInfo(partyId: String, matcherUserId: Long, source: String): Observable<BaseUserInfoResp> {
        return api.fetchBaseUserInfo(partyId, matcherUserId, source)
    }

    /**
     * Returns the same LiveData that appends post to, creating it if needed, so a UI can observe a
     * room before its history arrives.
     */
    fun getRoomMessages(roomId: String): LiveData<List<RoomMessage.CommonMsgInfo>> {
        return getOrCreateRoomMessageLiveData(roomId)
    }

    fun observeRoomUsers(): LiveData<List<RoomMessage.RoomUserInfo>> {
        return roomUsersLiveData
    }

    fun observeUserCount(): MutableLiveData<Long> {
        return userCountLiveData
    }

    fun observeConnectVoice(): LiveData<Pair<Long, RoomMessage.ConnectVoiceInfo>> {
        return connectVoiceLiveData.skipFirst()
    }

    fun observeAck(): LiveData<Ack> {
        return ackLiveData.skipFirst()
    }

    fun observeSystemPacket(): LiveData<RoomMessage.SystemPacket> {
        return systemPacketLiveData.skipFirst()
    }

    fun appendMessage(roomId: String, msg: RoomMessage.CommonMsgInfo) {
        appendMessageToCache(roomId, msg)
    }

    /**
     * Always builds a fresh ArrayList, either a copy of the old cache plus msg or just msg when no
     * cache exists yet. Lists already posted to observers are never mutated. Example: a cache of 5
     * messages becomes a new list of 6, and that list is stored and posted.
     */
    private fun appendMessageToCache(roomId: String, msg: RoomMessage.CommonMsgInfo) {
        val cache = roomMessageCache[roomId]
        if (null != cache) {
            val list = arrayListOf<RoomMessage.CommonMsgInfo>()
            list.addAll(cache)
            list.add(msg)
            roomMessageCache[roomId] = list
            getOrCreateRoomMessageLiveData(roomId).postValue(list)
        } else {
            val list = arrayListOf<RoomMessage.CommonMsgInfo>()
            list.add(msg)
            roomMessageCache[roomId] = list
            getOrCreateRoomMessageLiveData(roomId).postValue(list)
        }

    }

    /**
     * Subscribe and connect-voice acks carry the optional ConnectVoiceInfo in the posted Ack; only
     * the subscribe ack stores it in connectVoiceInfo. Every other packet type posts a plain Ack.
     * Each branch cancels the pending retry whose Handler what equals the packet type ordinal,
     * matching how scheduleRetry keys it.
     */
    fun onAck(rootPacket: RoomMessage.RootPacket, ackMsg: RoomMessage.RoomAckInfo) {
        val type = ackMsg.packetType
        type?.let {
            when (it) {
                RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_SUBSCRIBE -> {
                    val cvi = if (ackMsg.hasConnectVoiceInfo()) ackMsg.connectVoiceInfo else null
                    ackLiveData.postValue(Ack(ackMsg.packetType.ordinal, true, cvi))
                    connectVoiceInfo = cvi
                    cancelRetry(ackMsg.packetType.ordinal)
                    return
                }
                RoomMessage.PacketTypeEnum.PACKET_TYPE_CONNECT_VOICE -> {
                    val cvi = if (ackMsg.hasConnectVoiceInfo()) ackMsg.connectVoiceInfo else null
                    ackLiveData.postValue(Ack(ackMsg.packetType.ordinal, true, cvi))
                    cancelRetry(ackMsg.packetType.ordinal)
                    return
                }
                else -> {}
            }
        }
        ackLiveData.postValue(Ack(ackMsg.packetType.ordinal, true))
        cancelRetry(ackMsg.packetType.ordinal)
    }

    /**
     * On SYSTEM_OCCUR_EXCEPTION every pending retry is dropped, so no failed Ack is posted for
     * them later. The packet is posted to observers whatever its type.
     */
    fun onSystemPacket(systemPacket: RoomMessage.SystemPacket) {
        systemPacket.systemType?.let {
            when (it) {
                RoomMessage.SystemPacketType.USER_NOT_IN_ROOM -> {
                    val userId = systemPacket.userId
                }
                RoomMessage.SystemPacketType.SYSTEM_OCCUR_EXCEPTION -> {
                    // A null token makes removeCallbacksAndMessages clear every message and
                    // callback queued on this handler.
                    handler.removeCallbacksAndMessages(null)
                }
                else -> {}
            }
        }
        systemPacketLiveData.postValue(systemPacket)
    }

    /**
     * The user is added or replaced in the list first. A join notice is appended to the chat only
     * when the broadcast's isShow flag is set.
     */
    fun onUserSubscribed(roomId: String, user: RoomMessage.RoomUserSubscribeBroadcast) {
        updateRoomUser(roomId, user.userInfo, false)
        if (user.isShow) {
            // The join notice gets a fallback client id and sender id SYSTEM_SENDER_ID instead of the
            // joining user's id.
            val msg = RoomMessage.CommonMsgInfo.newBuilder()
                .setMessageType(RoomMessage.MessageType.text)
                .setText(RoomMessage.Text.newBuilder().setValue("${user.userInfo.nickname}进入聊天室"))
                .setMsgId(ClientIdGenerator.nextFallbackClientId())
                .setSenderUserInfo(RoomMessage.RoomUserInfo.newBuilder().setUserId(MaskGroupChatAct.SYSTEM_SENDER_ID).build())
                .build()
            // Unlike updateRoomUser, this append does not check roomId against the active room.
            appendMessageToCache(roomId, msg)
        }
    }

    /**
     * Each entry replaces the user with the same userId in place, or is prepended if unknown;
     * unknown users also raise the count by one.
     */
    fun onUserStatusChanged(roomId: String, info: RoomMessage.UserStatusChangeInfo) {
        info.roomUserInfoList.forEach {
            updateRoomUser(roomId, it, false)
        }
    }

    private fun increaseUserCount() {
        userCountLiveData.postValue(userCount.incrementAndGet())
    }

    /**
     * The count only drops while it is above zero, so it never goes negative.
     */
    private fun decreaseUserCount() {
        if (userCount.get() > 0) {
            userCountLiveData.postValue(userCount.decrementAndGet())
        }
    }

    /**
     * Matches users by userId. When not removing, a known user is replaced in place and an unknown
     * one is put at the front and increments the count; when removing, the match is left out.
     * Example: [A, B] with B' becomes [A, B'] and the count is unchanged; [A, B] with C becomes
     * [C, A, B] and the count goes up by one; removing B from [A, B] gives [A]. With no list yet,
     * a removal changes nothing.
     */
    private fun updateRoomUser(roomId: String, newUser: RoomMessage.RoomUserInfo, remove: Boolean) {
        if (roomId != this.roomId) {
            return
        }
        val users = roomUsers
        val newUsers = arrayListOf<RoomMessage.RoomUserInfo>()
        if (users != null) {
            var updated = false
            users.forEach {
                if (newUser.userId == it.userId) {
                    updated = true
                    if (!remove) {
                        newUsers.add(newUser)
                    }
                } else {
                    newUsers.add(it)
                }
            }
            // updated is true only if some existing entry had the same userId, so duplicates are
            // never added twice.
            if (!updated && !remove) {
                newUsers.add(0, newUser)
                increaseUserCount()
            }
        } else if (!remove) {
            newUsers.add(newUser)
            roomUsers = newUsers
            roomUsersLiveData.postValue(newUsers)
            increaseUserCount()
            return
        } else {
            return
        }
        roomUsers = newUsers
        roomUsersLiveData.postValue(newUsers)
    }

    /**
     * The count is decremented even when the user was not in the list, because decreaseUserCount
     * is called after updateRoomUser regardless.
     */
    fun onUserExited(roomId: String, user: RoomMessage.RoomUserExitBroadcast) {
        if (roomId != this.roomId) {
            return
        }
        updateRoomUser(roomId, user.userInfo, true)
        decreaseUserCount()
    }

    /**
     * Only packets for the active room and addressed to the current user are forwarded, paired
     * with the sender's id so the UI knows who is asking.
     */
    fun onConnectVoice(rootPacket: RoomMessage.RootPacket, voiceInfo: RoomMessage.ConnectVoiceInfo) {
        if (rootPacket.roomId != roomId) {
            return
        }
        if (rootPacket.receiverId == AccountRepository.getUserId()) {
            connectVoiceLiveData.postValue(Pair(rootPacket.senderId, voiceInfo))
        }
    }

    /**
     * Audio and image messages may reference local files that have to be uploaded before sending;
     * every other type is sent as is.
     */
    fun dispatchMessage(message: Message) {
        when (message.msgType) {
            "audio" -> sendAudioMessage(message)
            "image" -> sendImageMessage(message)
            else -> {
                sendMessage(message)
            }
        }
    }

    private fun sendAudioMessage(message: Message) {
        // A "file" scheme URL means local media. After the upload the URL is replaced with the
        // uploaded one and the local file is deleted before the message is sent. An upload failure
        // goes to ErrorHandler2 and the message is not sent.
        if (message.audio!!.url!!.startsWith("file")) {
            val uri = Uri.parse(message.audio!!.url)
            val path = uri.path!!
            CloudRepo.uploadMessageAudio(File(path))
                .map {
                    message.audio!!.url = it.first.url
                    File(path).delete()
                    message
                }
                .subscribe({ sendMessage(it) }, { ErrorHandler2.handleDefault(it) })
        } else {
            sendMessage(message)
        }
    }

    /**
     * Same upload-then-send flow as audio, but the local image file is kept.
     */
    private fun sendImageMessage(message: Message, match: Match? = null) {
        if (message.image!!.url!!.startsWith("file")) {
            val uri = Uri.parse(message.image!!.url)
            val path = uri.path!!
            CloudRepo.uploadProfileImage(File(path))
                .map {
                    message.image!!.url = it.first.url
                    message
                }
                .subscribe({ sendMessage(message) }, { ErrorHandler2.handleDefault(it) })
        } else {
            sendMessage(message)
        }
    }

    /**
     * Stamps the creation time, a fresh client id and the sender before the request. Only after
     * the server accepts the message is a local copy appended to the room's cache; on failure
     * nothing is appended.
     */
    private fun sendMessage(message: Message) {
        message.createdTime = HeaderInterceptor.currentDate
        message.clientID = ClientIdGenerator.nextClientId()
        message.senderID = AccountRepository.getUserId()

        api.sendMessage(message).subscribe({
            val commonMsgInfo = buildCommonMsgInfo(message)
            // A message without roomId is cached under the empty-string key.
            val roomId = message.roomId?: ""
            appendMessage(roomId, commonMsgInfo)
        }, { ErrorHandler2.handleDefault(it) })
    }

    /**
     * Converts an outgoing Message into the room protobuf form used by the cache. Unknown msgType
     * values leave content and type unset. A missing createdTime becomes 0, a missing senderID
     * becomes -1, and the nickname and avatar come from the current user profile.
     */
    private fun buildCommonMsgInfo(message: Message): RoomMessage.CommonMsgInfo {
        val msg = RoomMessage.CommonMsgInfo.newBuilder()
        when (message.msgType) {
            "text" -> {
                msg.text = RoomMessage.Text.newBuilder().setValue(message.text?.value).build()
                msg.messageType = RoomMessage.MessageType.text
            }
            "image" -> {
                msg.image = RoomMessage.Image.newBuilder().setUrl(message.image?.url).build()
                msg.messageType = RoomMessage.MessageType.image
            }
            "audio" -> {
                msg.audio = RoomMessage.Audio.newBuilder().setUrl(message.audio?.url)
                    .setDuration(message.audio?.duration?.toFloat() ?: 0f).build()
                msg.messageType = RoomMessage.MessageType.audio
            }
            else -> {}
        }
        msg.createdTime = message.createdTime?.time ?: 0L
        msg.senderUserInfo = RoomMessage.RoomUserInfo.newBuilder()
            .setUserId(message.senderID ?: -1L)
            .setNickname(UserUtils.getDisplayName(UserRepository.getCurrentUser()))
            .setAvatar(RoomMessage.Image.newBuilder().setUrl(UserUtils.avatarUrl(UserRepository.getCurrentUser())).build())
            .build()
        msg.clientId = message.clientID
        return msg.build()
    }

    /**
     * The request carries no peer room id; accept, reject and finish all include one.
     */
    fun sendConnectVoiceRequest(peerUserId: Long, agoraToken: String, channelName: String) {
        val info = RoomMessage.ConnectVoiceInfo.newBuilder()
            .setConnectVoiceStatus(RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_REQUEST)
            .setAgoraToken(agoraToken).setChannelName(channelName).build()
        sendConnectVoice(peerUserId, info)
    }

    fun sendConnectVoiceAccept(peerUserId: Long, peerRoomId: String, agoraToken: String, channelName: String) {
        val info = RoomMessage.ConnectVoiceInfo.newBuilder()
            .setConnectVoiceStatus(RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_ACCEPT)
            .setPeerRoomId(peerRoomId)
            .setAgoraToken(agoraToken).setChannelName(channelName).build()
        sendConnectVoice(peerUserId, info)
    }

    fun sendConnectVoiceReject(peerUserId: Long, peerRoomId: String, agoraToken: String, channelName: String) {
        val info = RoomMessage.ConnectVoiceInfo.newBuilder()
            .setConnectVoiceStatus(RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_REJECT)
            .setPeerRoomId(peerRoomId)
            .setAgoraToken(agoraToken).setChannelName(channelName).build()
        sendConnectVoice(peerUserId, info)
    }

    fun sendConnectVoiceFinish(peerUserId: Long, peerRoomId: String, agoraToken: String, channelName: String) {
        val info = RoomMessage.ConnectVoiceInfo.newBuilder()
            .setConnectVoiceStatus(RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_FINISH)
            .setPeerRoomId(peerRoomId)
            .setAgoraToken(agoraToken).setChannelName(channelName).build()
        sendConnectVoice(peerUserId, info)
    }

    /**
     * Wraps info in a protobuf Any addressed to peerUserId. Unlike the subscribe packet, it is
     * sent once with no retry; the matching ack only cancels a retry keyed by its ordinal.
     */
    private fun sendConnectVoice(peerUserId: Long, info: RoomMessage.ConnectVoiceInfo) {
        val msg = RoomMessage.RootPacket.newBuilder()
            .setRoomId(roomId)
            .setDeviceId(deviceId)
            .setSenderId(AccountRepository.getUserId())
            .setReceiverId(peerUserId)
            .setData(Any.pack(info))
            .setPacketType(RoomMessage.PacketTypeEnum.PACKET_TYPE_CONNECT_VOICE)
            .setSeqId(ClientIdGenerator.nextClientId())
            .setAppVersion("1.42.2")
            .setOsVersion(osVersion)
            .build()
        LongLinkHelper.sendRoomMessage(msg)
    }

    /**
     * Keeps the room session alive. It is fired by the timer set up in enterRoom or reconnect and
     * uses whatever roomId is current at that moment.
     */
    private fun sendHeartBeat() {
        val msg = RoomMessage.RootPacket.newBuilder()
            .setRoomId(roomId)
            .setDeviceId(deviceId)
            .setSenderId(AccountRepository.getUserId())
            .setPacketType(RoomMessage.PacketTypeEnum.PACKET_TYPE_HEARTBEAT)
            .setSeqId(ClientIdGenerator.nextClientId())
            .setAppVersion("1.42.2")
            .setOsVersion(osVersion)
            .build()
        LongLinkHelper.sendRoomMessage(msg)
    }

    /**
     * The retry is queued before the first send so an ack arriving right away can still cancel it.
     * Its what is the packet type ordinal, which onAck uses to cancel it.
     */
    private fun sendRoomSubscribe() {
        val msg = RoomMessage.RootPacket.newBuilder()
            .setRoomId(roomId)
            .setDeviceId(deviceId)
            .setSenderId(AccountRepository.getUserId())
            .setPacketType(RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_SUBSCRIBE)
            .setAppVersion("1.42.2")
            .setOsVersion(osVersion)
            .build()
        scheduleRetry(msg, 1, RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_SUBSCRIBE.ordinal)
        LongLinkHelper.sendRoomMessage(msg)
    }

    /**
     * Sent once, with no retry and no seqId.
     */
    private fun sendRoomExit() {
        val msg = RoomMessage.RootPacket.newBuilder()
            .setRoomId(roomId)
            .setDeviceId(deviceId)
            .setSenderId(AccountRepository.getUserId())
            .setPacketType(RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_EXIT)
            .setAppVersion("1.42.2")
            .setOsVersion(osVersion)
            .build()
        LongLinkHelper.sendRoomMessage(msg)
    }

    /**
     * Queues msg to be resent after RETRY_DELAY_MS; what identifies the packet type for later
     * cancellation.
     */
    private fun scheduleRetry(msg: RoomMessage.RootPacket, retryCount: Int, what: Int) {
        val message = android.os.Message.obtain().apply {
            obj = RetryMsg(msg, retryCount)
            this.what = what
        }
        handler.sendMessageDelayed(message, RETRY_DELAY_MS)
    }

    private fun cancelRetry(what: Int) {
        handler.removeMessages(what)
    }

    /**
     * Active-room state is reset only when roomId is the current room, but that room's message
     * cache and LiveData are always dropped. Fresh LiveData instances replace the user and voice
     * ones, so observers that got them earlier stop receiving updates.
     */
    fun exitRoom(roomId: String) {
        if (roomId == this.roomId) {
            sendRoomExit()
            roomUsers = null
            roomUsersLiveData = MutableLiveData()
            connectVoiceLiveData = MutableLiveData()
            // Clearing the handler also drops any pending subscribe retry, so no failed Ack is
            // posted after leaving.
            handler.removeCallbacksAndMessages(null)
            heartBeatTimer?.dispose()
            heartBeatTimer = null
            this.roomId = null
            connectVoiceInfo = null
        }
        roomMessageLiveDataMap.remove(roomId)
        roomMessageCache.remove(roomId)
    }

    private fun getOrCreateRoomMessageLiveData(roomId: String): MutableLiveData<List<RoomMessage.CommonMsgInfo>> {
        var liveData = roomMessageLiveDataMap[roomId]
        if (null == liveData) {
            liveData = MutableLiveData()
            roomMessageLiveDataMap[roomId] = liveData
        }
        return liveData
    }

    /**
     * Uses the current roomId, which is null after exitRoom.
     */
    fun setMatching(userId: Long): Observable<NoBodyEntity> {
        return api.setMatching(SetMatchingRequest(roomId, userId))
    }

    fun getConnectVoiceInfo(): RoomMessage.ConnectVoiceInfo? {
        return connectVoiceInfo
    }

    /**
     * type is the packet type ordinal; result is false only when RetryHandler gives up.
     */
    data class Ack(var type: Int, var result: Boolean, var voiceInfo: RoomMessage.ConnectVoiceInfo? = null)

    // Resends an unacknowledged packet until MAX_RETRY_TIMES is reached, then reports a failed Ack
    private class RetryHandler: Handler() {
        /**
         * Retries are numbered from 1. Retries 1 and 2 resend and queue the next; retry 3 resends
         * and then posts a failed Ack. Trace: the first send at 0 s, resends at about 3 s, 6 s and
         * 9 s, and the failure Ack at 9 s unless an ack cancels it sooner.
         */
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            val obj = msg.obj
            if (obj is RetryMsg) {
                // Defensive stop for any count above the limit.
                if (obj.retryCount > MAX_RETRY_TIMES) {
                    return
                }
                LongLinkHelper.sendRoomMessage(obj.packetMsg)
                if (obj.retryCount < MAX_RETRY_TIMES) {
                    scheduleRetry(obj.packetMsg, ++obj.retryCount, msg.what)
                } else {
                    ackLiveData.postValue(Ack(msg.what, false))
                }
            }
        }
    }

    /**
     * retryCount is changed in place by RetryHandler before the same object is queued again.
     */
    data class RetryMsg(var packetMsg: RoomMessage.RootPacket, var retryCount: Int)

    private val api: MaskedPartyApi.ApiService
        get() = apiLazy.value

    private val protoApi: MaskedPartyApi.ProtoApiService
        get() = protoApiLazy.value
}
