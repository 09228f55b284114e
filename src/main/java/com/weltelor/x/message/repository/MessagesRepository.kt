/*
 * Keeps the local message, conversation and match tables in step with the messaging server, and
 * sends outgoing messages. Incoming data is pulled in pages of 100 under a lock: syncAllMessages
 * stores messages and folds per-peer totals into conversation rows, and syncMatches creates or
 * refreshes conversation rows from matches. Outgoing messages are inserted as SENDING, any local
 * file is uploaded, then they are posted; the success path then updates status, matches, the
 * conversation's latest message, the wallet balance and the conversation expiry. Read times, badge
 * counts, pending notification tags and the active conversation and match ids are tracked
 * alongside, and LiveData views expose the tables to the UI.
 */
package com.weltelor.x.message.repository

import android.annotation.SuppressLint
import android.net.Uri
import android.util.LongSparseArray
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.data.Text
import com.weltelor.x.db.XDb
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.message.api.MatchApi
import com.weltelor.x.message.api.MessageApi
import com.weltelor.x.message.dao.ConversationDao
import com.weltelor.x.message.dao.MatchDao
import com.weltelor.x.message.dao.MessageDao
import com.weltelor.x.message.data.ClientIdGenerator
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.ConversationExpiry
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.data.MessageTime
import com.weltelor.x.network.error.ErrorHandler
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.notification.data.Note
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.TaskExecutor
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import me.leolin.shortcutbadger.ShortcutBadger
import java.io.File
import java.util.Date

@SuppressLint("CheckResult")
class MessagesRepository private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): MessagesRepository = SingletonHolder.instance

        /**
         * Sentinel for "no active conversation or match"; no real id is expected to equal
         * Long.MIN_VALUE.
         */
        const val NO_ID = Long.MIN_VALUE
        /**
         * Compared against every peer id after a message sync, so that the open conversation gets
         * its read time reported to the server.
         */
        private var activeConversationId: Long = NO_ID
        private var activeMatchId: Long = NO_ID

        /**
         * Notification tags per peer user id, filled by addNotifyId and drained by
         * cancelNotifications.
         */
        private val notifyIdsByUser: LongSparseArray<MutableList<String>> = LongSparseArray()

        const val TAG = "MessagesRepository"
    }

    private object SingletonHolder {
        @JvmField
        val instance = MessagesRepository()
    }

    /**
     * Each access asks XDb for its instance and a fresh DAO reference, so nothing is cached in
     * this object.
     */
    private val messageDao: MessageDao
        get() = XDb.getInstance(BaseApplication.instance).messageDao()

    private val conversationDao: ConversationDao
        get() = XDb.getInstance(BaseApplication.instance).conversationDao()

    private val matchDao: MatchDao
        get() = XDb.getInstance(BaseApplication.instance).matchDao()

    private val messageApi: MessageApi.ApiService = MessageApi.api

    private val matchApi: MatchApi.ApiService = MatchApi.api

    private val account_id: Long
        get() = AccountRepository.getUserId()

    /**
     * Separate locks so a message sync and a match sync can run on different threads, but two
     * syncs of the same kind never overlap.
     */
    private val syncLock = Any()
    private val matchSyncLock = Any()

    fun scheduleSync() {
        // Waits 3000 ms, then starts a full message sync on a background thread.
        RxUtils.runAfterDelay(3000) { syncMessagesAsync() }
    }

    fun syncMessagesAsync() {
        AndroidUtils.runInBackground(Runnable { this.syncAllMessages() })
    }

    /**
     * Per-peer result of one sync: the last message processed for that peer, how many of the
     * fetched messages count as unread, and the VIP flag reported by the server.
     */
    data class ConData(val lastMessage: Message, val unReadCount: Int, val isVip: Boolean)

    private fun syncAllMessages() {
        synchronized(syncLock) {
            //循环拉取消息直至拉取消息少于100条
            //计算每个会话的最新消息和未读消息数
            val conversationDatas = HashMap<Long, ConData>()
            // Ids start at 0 so an empty table asks the server for everything; after each page the
            // newest stored id is read again, so the next request starts after the page just
            // inserted.
            var lastMessageId = 0L
            // Starting at Int.MAX_VALUE forces at least one request; the loop ends once a page
            // holds fewer than 100 messages or a request fails (count set to 0). Example: 250 new
            // messages give pages of 100, 100 and 50, so three requests.
            var count = Int.MAX_VALUE
            while (count >= 100) {
                val last = messageDao.getLastMessageId(account_id)
                if (last != null) {
                    lastMessageId = last
                }

                // blockingSubscribe runs the callbacks on this thread and returns only when the
                // request finishes, so count is updated before the loop condition is checked
                // again.
                messageApi.getMessages(lastMessageId, 100)
                    .blockingSubscribe({ wrap ->
                        val messages = wrap.messages
                        for (item in messages) {
                            item.status = Message.MESSAGE_STATUS_NORMAL
                            // Server messages use their server id as clientID.
                            item.clientID = item.id.toString()
                            // The conversation key is the other party: the receiver for the user's
                            // own messages, the sender otherwise; it is taken before the swap
                            // below.
                            val converId = if (item.isMe) item.receiverID else item.senderID
                            if (converId != null) {
                                val conversationData = conversationDatas[converId]
                                // These two types leave the unread count unchanged; every other
                                // type adds one. Example: three text messages and one selfMessage
                                // from peer 7 give unReadCount 3 and the last of the four as
                                // lastMessage.
                                val unReadCount = if (item.msgType == "selfMessage" || item.msgType == "toMeMyVoice") {
                                    conversationData?.unReadCount ?: 0
                                } else {
                                    (conversationData?.unReadCount ?: 0) + 1
                                }
                                // A peer missing from userInfos (or a null map) is treated as not
                                // VIP.
                                val isVip = wrap.userInfos?.get(converId) ?: false
                                conversationDatas[converId] = ConData(item, unReadCount, isVip)
                            }

                            if (item.msgType == "selfMessage" || item.msgType == "toMeMyVoice") {
                                //如果是SelfMessage，需要交换发送方和接收方
                                val receiverID = item.receiverID
                                val senderID = item.senderID
                                item.senderID = receiverID
                                item.receiverID = senderID
                            }

                        }
                        // All messages of the page are stored at once after the swap, so stored
                        // rows carry the swapped sender and receiver.
                        messageDao.insertMessages(messages)
                        count = messages.size
                    }, {
                        count = 0
                    })
            }

            //更新会话的最新消息和未读消息数
            for ((converId, conData) in conversationDatas) {
                // Runs only after every page has been fetched, so each conversation is written
                // once per sync with totals across all pages.
                applyConversationUpdate(converId, conData)
                if (converId == activeConversationId) {
                    // The peer whose conversation is open has its read time sent right away.
                    syncMessageTime(converId)
                }
            }
        }


    }

    /**
     * Applies one sync result to a conversation row; when the row does not exist yet, a match sync
     * is run to create it and the row is read again. If it still does not exist, the result is
     * dropped.
     */
    private fun applyConversationUpdate(converId: Long, conData: ConData) {
        var c = conversationDao.getConversation(converId)
        if (c != null) {
            c.latestMessage = conData.lastMessage
            // Adds to the stored unread count rather than replacing it. A message with no
            // createdTime gives updateTimeStamp 0.
            c.unread += conData.unReadCount
            c.updateTimeStamp = conData.lastMessage.createdTime?.time ?: 0
            c.isVip = conData.isVip
            // Conversations of matching type 0 that have not expired are extended to the
            // server-derived current date plus the configured match minutes.
            if (c.matchingType == 0 && !ConversationExpiry.isExpired(c)) {
                c.expiredTime = TimeHelper.addMinutes(HeaderInterceptor.currentDate, ConfigRepository.getInstance().getMatchExMinutes())
            }

            conversationDao.updateConversation(c)
        } else {
            syncMatches()
            c = conversationDao.getConversation(converId)
            if (c != null) {
                c.latestMessage = conData.lastMessage
                c.unread += conData.unReadCount
                c.updateTimeStamp = conData.lastMessage.createdTime?.time ?: 0
                c.isVip = conData.isVip
                conversationDao.updateConversation(c)
            }
        }

        c?.let {
            // Any non-default match type triggers another match sync, even right after the one
            // above.
            if (it.matchingType != Match.MATCH_TYPE_DEFAULT) {
                syncMatches()
            }

            // A passive same-city match also refreshes the shared same-city conversation row,
            // using this message as its latest.
            if (it.matchingType == Match.MATCH_TYPE_PASSIVE && it.source == Match.MATCH_SOURCE_CREATEDBY_SAME_CITY) {
                val conversation = Conversation(
                    Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID,
                    conData.lastMessage,
                    updateTimeStamp = conData.lastMessage.createdTime?.time ?: 0
                )
                insertConversation(conversation)
            }
        }
    }

    /**
     * Does nothing when no conversation row exists for the receiver.
     */
    private fun updateLatestMessage(receiverID: Long, message: Message) {
        val conversation = conversationDao.getConversation(receiverID)
        if (conversation != null) {
            conversation.latestMessage = message
            conversation.updateTimeStamp = message.createdTime?.time ?: 0
            conversationDao.updateConversation(conversation)
        }
    }

    /**
     * Observes stored messages with the given user from lastTime on, as the DAO query defines.
     */
    fun getMessages(userID: Long, lastTime: Long): LiveData<List<Message>> {
        return messageDao.observeMessages(userID, lastTime)
    }


    /**
     * A URL starting with "file" is a local file: it is uploaded first and the returned URL
     * replaces it before posting; any other URL is posted as it is. Upload failure marks the
     * message FAILED and it is never posted.
     */
    private fun uploadImageMessage(message: Message, match: Match? = null) {
        if (message.image!!.url!!.startsWith("file")) {
            val fileUri = Uri.parse(message.image!!.url)
            val filePath = fileUri.path
            CloudRepo.uploadProfileImage(File(filePath!!)).map { message.image!!.url = it.first.url; message }.subscribe({ sendTextMessage(message, match) }, {
                message.status = Message.MESSAGE_STATUS_FAILED
                messageDao.updateMessage(message)
            })
        } else {
            sendTextMessage(message, match)
        }
    }

    /**
     * Same flow as images, but the uploaded URL is also stored before posting and the local audio
     * file is deleted once the upload succeeds.
     */
    fun uploadAudioMessage(message: Message, match: Match? = null) {
        if (message.audio!!.url!!.startsWith("file")) {
            val fileUri = Uri.parse(message.audio!!.url)
            val filePath = fileUri.path!!
            CloudRepo.uploadMessageAudio(File(filePath)).map {
                message.audio!!.url = it.first.url
                messageDao.updateMessage(message)
                File(filePath).delete()
                message
            }.subscribe({ sendTextMessage(it, match) }, {
                message.status = Message.MESSAGE_STATUS_FAILED
                messageDao.updateMessage(message)
            })
        } else {
            sendTextMessage(message, match)
        }
    }

    /**
     * Time, sender, a new clientID and status are set on the caller's thread; the database insert,
     * upload and post then run on a background thread in that order, so the row exists before any
     * status update.
     */
    fun sendMessage(message: Message, match: Match? = null) {
        message.createdTime = HeaderInterceptor.currentDate
        message.senderID = AccountRepository.getUserId()
        message.clientID = ClientIdGenerator.nextClientId()
        // Status is SENDING while the send is in flight. It becomes NORMAL on success and FAILED on
        // any upload or post failure.
        message.status = Message.MESSAGE_STATUS_SENDING

        AndroidUtils.runInBackground(Runnable {
            // 1 保存到数据库
            messageDao.insertMessage(message)
            // 2 判断消息类型上传
            when (message.msgType) {
                "image" -> uploadImageMessage(message, match)
                "audio" -> uploadAudioMessage(message, match)
                else -> sendTextMessage(message, match)
            }
        })
    }


    /**
     * On success the message returned by the server is stored; on failure the local message is
     * marked FAILED and the error text is shown as a toast on the main thread.
     */
    private fun sendTextMessage(message: Message, match: Match?) {
        messageApi.postMessage(message).subscribe({
            it.status = Message.MESSAGE_STATUS_NORMAL
            if (it.msgType == "audio") {
                // A sent audio message counts as already played by its sender.
                it.played = true
            }
            messageDao.updateMessage(it)

            val receiverID = it.receiverID
            // Matches are re-synced after sending to a positive receiver id, unless the match is
            // known to be of default type.
            if ((receiverID ?: 0L) > 0) {
                if ((match == null || match.matchingType != Match.MATCH_TYPE_DEFAULT)) {
                    syncMatches()
                }
            }
            updateConversationAfterSend(match, it)
            // Flower sends post the receiver id on the bus so listeners can react.
            if (it.source == Message.MESSAGE_SOURCE_SEND_FLOWER) {
                LiveEventBus.get("EVENT_NAME_SEND_FLOWER_MSG_SUCCESS", Long::class.java).post(it.receiverID)
            }

            updateConversationExpiry(it)
        }, {
            message.status = Message.MESSAGE_STATUS_FAILED
            messageDao.updateMessage(message)
            ErrorHandler.dispatch(it, { _, msg -> AndroidUtils.runOnMainThread(Runnable { ToastUtil.showShortToast(msg) }) }, { _, _ -> })

        })
    }

    /**
     * Chooses follow-up work by source. Without a match, message source 2 or 3 counts; with a
     * match of type 1, match source 5 or 3 counts; every other combination changes nothing.
     * receiverID must be non-null on the handled branches.
     */
    private fun updateConversationAfterSend(match: Match?, message: Message) {
        if (match == null) {
            when (message.source) {
                2 -> {
                    LiveEventBus.get<String>("EVENT_NAME_SEND_SAME_USER_MSG_SUCCESS").post(message.text?.value ?: "")
                    updateLatestMessage(message.receiverID!!, message)
                }
                3 -> {
                    if (message.msgType == "flower_new") {
                        // The balance is lowered locally, without a server read. Example: balance
                        // 50 and flowerPerCost 10 post 40; a null balance counts as 0 and a
                        // missing charging standard takes off nothing.
                        var currentValue = WalletRepository.getBalanceLiveData().value
                            ?: 0
                        val chargingStandard = WalletRepository.getChargingStandard()
                        currentValue -= (chargingStandard?.flowerPerCost ?: 0)

                        WalletRepository.getBalanceLiveData().postValue(currentValue)
                    }
                    updateLatestMessage(message.receiverID!!, message)
                }
            }
        } else if (match.matchingType == 1) {
            when (match.source) {
                5 -> {
                    LiveEventBus.get<String>("EVENT_NAME_SEND_SAME_USER_MSG_SUCCESS").post(message.text?.value ?: "")
                    updateLatestMessage(message.receiverID!!, message)
                }

                3 -> {
                    if (message.msgType == "flower_new") {
                        var currentValue = WalletRepository.getBalanceLiveData().value
                            ?: 0
                        val chargingStandard = WalletRepository.getChargingStandard()
                        currentValue -= (chargingStandard?.flowerPerCost ?: 0)

                        WalletRepository.getBalanceLiveData().postValue(currentValue)
                    }
                    updateLatestMessage(message.receiverID!!, message)
                }
            }
        }
    }

    /**
     * Same expiry extension as in applyConversationUpdate, applied to the receiver's conversation
     * after a send; receiverID must be non-null.
     */
    private fun updateConversationExpiry(message: Message) {
        val receiverID = message.receiverID!!
        val conversation = conversationDao.getConversation(receiverID)
        conversation?.let {
            if (it.matchingType == 0 && !ConversationExpiry.isExpired(it)) {
                it.expiredTime = TimeHelper.addMinutes(HeaderInterceptor.currentDate, ConfigRepository.getInstance().getMatchExMinutes())
                conversationDao.updateConversation(it)
            }
        }
    }

    fun saveMessageAsync(message: Message) {
        // Writes on a background thread; updateMessage below writes on the caller's thread.
        AndroidUtils.runInBackground(Runnable { messageDao.updateMessage(message) })
    }

    fun updateMessage(message: Message) {
        messageDao.updateMessage(message)
    }


    /**
     * Works on a copy with a fresh createdTime and status SENDING. The match is looked up so the
     * post-send steps follow the same rules as a first send.
     */
    fun resendMessage(message: Message) {
        // The copy keeps clientID and every other field, so the caller's object is left unchanged.
        val resent = message.copy()
        resent.createdTime = HeaderInterceptor.currentDate
        resent.status = Message.MESSAGE_STATUS_SENDING

        AndroidUtils.runInBackground(Runnable {
            // The match lookup and database work stay off the calling thread.
            val match = resent.receiverID?.let { MatchRepository.getInstance().getMatch(it) }
            messageDao.updateMessage(resent)
            when (resent.msgType) {
                "image" -> uploadImageMessage(resent, match)
                "audio" -> uploadAudioMessage(resent, match)
                else -> sendTextMessage(resent, match)
            }
        })
    }

    fun saveMessages(messages: List<Message>) {
        AndroidUtils.runInBackground(Runnable { messageDao.insertMessages(messages) })
    }

    fun insertConversation(conversation: Conversation) {
        conversationDao.insertConversation(conversation)
    }

    fun updateConversation(conversation: Conversation) {
        conversationDao.updateConversation(conversation)
    }

    fun updateConversationAsync(conversation: Conversation) {
        // Runs on a background thread; the flags of the passed object are replaced before writing.
        AndroidUtils.runInBackground(Runnable { preserveConversationFlags(conversation) })
    }

    /**
     * hasToConfirmDating and isTopping are taken from the stored row, so an older copy of the
     * conversation cannot reset them; with no stored row both become false.
     */
    private fun preserveConversationFlags(conversation: Conversation) {
        val latest: Conversation? = conversationDao.getConversation(conversation.id)
        conversation.hasToConfirmDating = latest?.hasToConfirmDating ?: false
        conversation.isTopping = latest?.isTopping ?: false
        conversationDao.updateConversation(conversation)
    }

    val visibleConversations: LiveData<List<Conversation>>
        get() {
            // Re-evaluated whenever the matched-conversation list changes. While that list is
            // empty the same-city conversation row is filtered out; otherwise every conversation
            // is shown. Each read of this property builds new LiveData.
            return Transformations.switchMap(conversations) { matches ->
                if (matches.isEmpty()) {
                    return@switchMap Transformations.map(conversationDao.observeConversations()) { items -> items.filter { it.id != Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID } }
                }
                conversationDao.observeConversations()
            }
        }

    /**
     * Placeholder latest message for a new ordinary match, dated at the match time.
     */
    private fun buildMatchedTip(createdTime: Date): Message {
        return Message(
            createdTime = createdTime,
            msgType = "text",
            text = Text("你们可以相互发消息了")
        )
    }

    /**
     * Placeholder for the same-city conversation row until a real message arrives.
     */
    private fun buildWaitingTip(createdTime: Date?): Message {
        return Message(
            createdTime = createdTime,
            msgType = "text",
            text = Text("还没有新的消息哦")
        )
    }

    /**
     * Placeholders with no createdTime, used for the helper and matchmaker conversations.
     */
    private fun buildWelcomeMessage(): Message {
        return Message(
            msgType = "text",
            text = Text("欢迎加入牵手")
        )
    }

    private fun buildRequestTip(): Message {
        return Message(
            msgType = "text",
            text = Text("有任何需求给我留言吧")
        )
    }

    val visibleMatches: LiveData<List<Conversation>>
        get() = conversationDao.observeVisibleConversations()

    val conversations: LiveData<List<Conversation>>
        get() = conversationDao.observeMatchedConversations()

    /**
     * Creates or refreshes a conversation for userID from a match; the default Match() is used for
     * the fixed system conversations.
     */
    fun upsertConversation(userID: Long, match: Match = Match()) {
        val existed = conversationDao.getConversation(userID)
        if (existed != null) {
            // An existing row only gets matchingType and expiredTime replaced, and only when one
            // of them differs; its latest message, unread count and timestamp stay as they are.
            if (existed.matchingType != match.matchingType
                || existed.expiredTime != match.expiredTime
            ) {
                existed.matchingType = match.matchingType
                existed.expiredTime = match.expiredTime
                insertConversation(existed)
            }
            return
        }

        // The same-city row is dated now; every other conversation is dated by the match.
        val createdTime = if (userID == Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID) {
            HeaderInterceptor.currentDate
        } else {
            match.createdTime
        }

        // Example: a new ordinary match created at time T gets a matched tip dated T and
        // updateTimeStamp T; with a null createdTime the tip is dated Date(0) and the timestamp is
        // 0.
        val message = when (userID) {
            Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID -> buildWaitingTip(createdTime)
            Conversation.MATCH_MAKER_ID -> buildRequestTip()
            Conversation.LITTLE_HELPER_ID -> buildWelcomeMessage()
            else -> buildMatchedTip(createdTime ?: Date(0L))
        }


        val conversation = Conversation(
            userID,
            latestMessage = message,
            updateTimeStamp = createdTime?.time ?: 0,
            matchingType = match.matchingType,
            source = match.source,
            expiredTime = match.expiredTime
        )
        insertConversation(conversation)
    }

    fun removeConversation(userID: Long) {
        conversationDao.deleteConversation(userID)
    }

    fun clearMessages(userID: Long) {
        // Deletes the stored messages between the current account and userID.
        messageDao.deleteMessages(account_id, userID)
    }

    fun setActiveConversationId(activeId: Long) {
        activeConversationId = activeId

    }

    fun getActiveConversationId(): Long {
        return activeConversationId
    }

    fun setActiveMatchId(matchId: Long) {
        activeMatchId = matchId
    }

    fun getActiveMatchId(): Long {
        return activeMatchId
    }

    /**
     * Loads matches in pages of 100, starting with 300, keeping at most 1000 in memory and no
     * placeholders.
     */
    val matches: LiveData<PagedList<Match>>
        get() {

            val pagedListConfig = Config(
                pageSize = 100,
                enablePlaceholders = false,
                initialLoadSizeHint = 300,
                maxSize = 1000
            )
            return matchDao.getMatchesFactory().toLiveData(pagedListConfig)
        }

    val matchCountLive: LiveData<Long>
        get() {
            return matchDao.observeUnreadCount()
        }

    /**
     * Runs expireMatch on the task executor.
     */
    fun markReadAsync(matchID: Long, userID: Long) {
        TaskExecutor.execute(Runnable { expireMatch(matchID, userID) })
    }

    /**
     * After the server accepts the update, the user's conversation expiry is reset to now plus the
     * configured match minutes, whatever its matching type, and the wallet balance is refreshed;
     * errors go to the default handler.
     */
    private fun expireMatch(matchId: Long, userId: Long) {
        matchApi.updateMatch(matchId).subscribe(
            {
                val conversation = conversationDao.getConversation(userId)
                conversation?.let {
                    it.expiredTime = TimeHelper.addMinutes(
                        HeaderInterceptor.currentDate,
                        ConfigRepository.getInstance().getMatchExMinutes()
                    )
                    conversationDao.updateConversation(it)
                }

                WalletRepository.refreshBalance()
            }, { ErrorHandler.handleDefault(it) })
    }

    /**
     * Blocks until every page is fetched, so callers need to be on a background thread. Paging
     * works like syncAllMessages, keyed on the newest stored since value.
     */
    fun syncMatches() {
        synchronized(matchSyncLock) {
            //循环拉取匹配直至拉取数量少于100条
            var latestSince = 0L
            var count = Int.MAX_VALUE
            while (count >= 100) {
                val last = matchDao.getLatestSince()
                if (last != null) {
                    latestSince = last
                }

                matchApi.getMatches(latestSince, 100)
                    .blockingSubscribe({
                        for (m in it) {
                            // Only matches that allow chat get a conversation row; a passive
                            // same-city match also makes sure the shared same-city row exists.
                            if (m.canChat) {
                                upsertConversation(m.otherUserID, m)
                                if (m.matchingType == Match.MATCH_TYPE_PASSIVE && m.source == Match.MATCH_SOURCE_CREATEDBY_SAME_CITY) {
                                    upsertConversation(Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID)
                                }
                            }
                            // Default-type matches remove the stored like records in both
                            // directions for that user.
                            if (m.matchingType == Match.MATCH_TYPE_DEFAULT) {
                                RelationshipRepository.deleteReceiveLike(m.otherUserID)
                                RelationshipRepository.deleteLike(m.otherUserID)
                            }
                            // The match is stored after its conversation, so the next page's since
                            // value reflects it.
                            matchDao.insertMatch(m)
                        }

                        count = it.size
                    }, {
                        count = 0
                    })
            }
        }
    }

    fun markAsReadAll() {
        matchDao.markAllRead()
    }

    fun getConversation(userID: Long): Conversation? {
        return conversationDao.getConversation(userID)
    }

    fun getTotalUnread(): LiveData<Long> {
        return conversationDao.observeTotalUnread()
    }

    /** The same-city matches' conversations. */
    fun getConversationsLive(): LiveData<List<Conversation>> = conversationDao.observeMatchedConversations()

    /**
     * Each call adds an observer that is never removed, so it is meant to be called once, on the
     * main thread as observeForever requires. Repeated equal totals are skipped; null becomes 0.
     */
    fun observeUnreadBadge() {
        Transformations.distinctUntilChanged(conversationDao.observeTotalUnread())
            .observeForever { total -> ShortcutBadger.applyCount(BaseApplication.instance, if (total == null) 0 else total.toInt()) }
    }

    /**
     * One-off badge update from a direct read on the executor thread.
     */
    fun updateBadgeCount() {
        TaskExecutor.execute(Runnable {
            val unread = conversationDao.getTotalUnread()
            ShortcutBadger.applyCount(BaseApplication.instance, if (unread == null) 0 else unread.toInt())
        })
    }

    fun getUnreadCountLive(): LiveData<Long> {
        return conversationDao.observeUnreadExcludingSystem()
    }

    fun getSameCityUnreadLive(): LiveData<Long> {
        return conversationDao.observeMatchedUnread()
    }

    fun refreshMatchesAsync() {
        AndroidUtils.runInBackground(Runnable { syncMatches() })
    }

    /**
     * The list for a user is created on first use; the same tag can be added more than once.
     */
    fun addNotifyId(userId: Long, notifyId: String) {
        val ids = notifyIdsByUser.get(userId)
                ?: mutableListOf<String>().also { notifyIdsByUser.append(userId, it) }
        ids.add(notifyId)
    }

    fun cancelNotifications(userId: Long) {
        val ids = notifyIdsByUser.get(userId)
        // Each tag is cancelled with notification id 0, then the user's entry is removed, so a
        // second call does nothing.
        if (!ids.isNullOrEmpty()) {
            for (notifyId in ids) {
                NotificationManagerCompat.from(BaseApplication.instance).cancel(notifyId, 0)
            }
            notifyIdsByUser.remove(userId)
        }
    }

    fun clearPendingMessages() {
        AndroidUtils.runInBackground(Runnable {
            // Every row returned is marked FAILED and written back in a single insert.
            val messages = messageDao.getPendingMessages()
            // A null or empty result leaves the table untouched.
            if (messages.isNullOrEmpty()) {
                return@Runnable
            }
            for (message in messages) {
                message.status = Message.MESSAGE_STATUS_FAILED
            }
            messageDao.insertMessages(messages)

        })
    }


    /**
     * userId, otherUserId and latestTime from the server must be non-null; request errors are
     * ignored.
     */
    fun markAsReadFromServer(otherUserId: Long) {
        messageApi.getReadMessageTime(otherUserId).subscribe(
            {
                updateReadTime(it.userId!!, it.otherUserId!!, it.latestTime!!)

            },
            { }
        )
    }

    fun markReadTime(currentUserId: Long, otherUserId: Long, latestTime: Date) {
        TaskExecutor.execute(Runnable {
            updateReadTime(currentUserId, otherUserId, latestTime)
        })
    }

    private fun updateReadTime(currentUserId: Long, otherUserId: Long, time: Date) {
        // Marks stored messages between the two users read up to time, as the DAO query defines.
        messageDao.markMessagesRead(currentUserId, otherUserId, time)
    }

    /**
     * Sends the current date as this user's read time for the peer; the result is discarded and
     * errors are swallowed.
     */
    fun syncMessageTime(otherUserId: Long) {
        val localTime = MessageTime(HeaderInterceptor.currentDate)
        messageApi.updateReadMessageTime(otherUserId, localTime)
            .ignoreElements()
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Turns a notification's note into local messages from the current user to
     * notification.otherUserId. A reference note gives one message; otherwise a flower message
     * when the flower count is positive and a text message when there is text.
     */
    fun saveNotificationMessages(notification: Notification) {
        val note = notification.note
        if (note != null) {
            val noteText = note.textContent
            val flowerCount = note.flower?.num ?: 0
            val createdTime = HeaderInterceptor.currentDate
            if (note.noteType == Note.TYPE_REFERENCE) {
                val message = Message()
                message.msgType = "reference"
                message.reference = note.reference
                // clientIDs come from the notification id plus a suffix, so notification 42 gives
                // "42_reference", "42_flower" or "42_text".
                message.clientID = notification.id.toString() + "_reference"
                message.createdTime = createdTime
                message.senderID = AccountRepository.getUserId()
                message.receiverID = notification.otherUserId
                message.status = Message.MESSAGE_STATUS_NORMAL
                message.text = Text(noteText)
                messageDao.insertMessage(message)
            } else {
                //如果有花插入花消息
                if (flowerCount > 0) {
                    val message = Message()
                    message.msgType = "flower_new"
                    message.flower = notification.note?.flower
                    message.clientID = notification.id.toString() + "_flower"
                    message.createdTime = createdTime
                    message.senderID = AccountRepository.getUserId()
                    message.receiverID = notification.otherUserId
                    message.status = Message.MESSAGE_STATUS_NORMAL
                    messageDao.insertMessage(message)
                }

                //如果有消息插入消息
                if (noteText != null) {
                    val message = Message()
                    message.msgType = "text"
                    message.text = Text(noteText)
                    message.clientID = notification.id.toString() + "_text"
                    // One millisecond later than the flower message, so the text is stored with
                    // the later time when both are present.
                    message.createdTime = Date(createdTime.time + 1)
                    message.senderID = AccountRepository.getUserId()
                    message.receiverID = notification.otherUserId
                    message.status = Message.MESSAGE_STATUS_NORMAL
                    messageDao.insertMessage(message)
                }
            }
        }
    }

    /**
     * Mirror of saveNotificationMessages for notes received by the current user: the note's sender
     * becomes senderID, and the notification's own time is used when present.
     */
    fun saveNotificationMessagesWithSender(notification: Notification) {
        val note = notification.note
        if (note != null) {
            val noteText = note.textContent
            val flowerCount = note.flower?.num ?: 0
            val createdTime = notification.createdTime ?: HeaderInterceptor.currentDate
            if (note.noteType == Note.TYPE_REFERENCE) {
                val message = Message()
                message.msgType = "reference"
                message.reference = note.reference
                message.clientID = notification.id.toString() + "_reference"
                message.createdTime = createdTime
                message.senderID = note.sendUserInfo?.id
                message.receiverID = AccountRepository.getUserId()
                message.status = Message.MESSAGE_STATUS_NORMAL
                message.text = Text(noteText)
                messageDao.insertMessage(message)
            } else {
                //如果有花插入花消息
                if (flowerCount > 0) {
                    val message = Message()
                    message.msgType = "flower_new"
                    message.flower = note.flower
                    message.clientID = notification.id.toString() + "_flower"
                    message.createdTime = createdTime
                    message.senderID = note.sendUserInfo?.id
                    message.receiverID = AccountRepository.getUserId()
                    message.status = Message.MESSAGE_STATUS_NORMAL
                    messageDao.insertMessage(message)
                }

                //如果有消息插入消息
                if (noteText != null) {
                    val message = Message()
                    message.msgType = "text"
                    message.text = Text(noteText)
                    message.clientID = notification.id.toString() + "_text"
                    message.createdTime = Date(createdTime.time + 1)
                    message.senderID = note.sendUserInfo?.id
                    message.receiverID = AccountRepository.getUserId()
                    message.status = Message.MESSAGE_STATUS_NORMAL
                    messageDao.insertMessage(message)
                }
            }
        }
    }


    /**
     * Stores the message locally without posting it, then runs the same match sync and
     * conversation follow-up as a successful send. Everything runs on the caller's thread,
     * including the blocking match sync.
     */
    fun sendMessageWithMatch(message: Message, match: Match? = null) {
        saveMessageLocal(message)
        val receiverID = message.receiverID
        if ((receiverID ?: 0L) > 0) {
            if ((match == null || match.matchingType != Match.MATCH_TYPE_DEFAULT)) {
                syncMatches()
            }
        }
        updateConversationAfterSend(match, message)
    }

    private fun saveMessageLocal(message: Message) {
        messageDao.insertMessage(message)
    }

    /** Stores [message] as it is, without sending it. */
    fun insertMessage(message: Message) {
        messageDao.insertMessage(message)
    }

    /** Sends [message] to a user the current user has no match with. */
    fun sendMessageNoMatch(message: Message) {
        sendMessage(message, null)
    }

    /** Removes every stored match; the next sync fetches them again. */
    fun clearMatches() {
        // Deletes one match at a time by other user id.
        matchDao.getAllMatches().forEach { matchDao.deleteMatch(it.otherUserID) }
    }
}
