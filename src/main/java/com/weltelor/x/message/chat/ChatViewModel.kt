/*
 * Turns a conversation's stored messages into the rows a chat screen shows, and forwards the
 * screen's actions (sending, blocking, unmatching, calls, coin-paid recovery) to the repositories.
 * observeMessages maps the repository's message LiveData: it copies each emitted list, adds
 * made-up rows (a head row, an expiry notice or a read prompt) and keeps the raw list in
 * pendingMessages. updateConversation and isMessageListEmpty read that raw list later.
 * conversationId should be set before any observe or action method runs, because each of them
 * reads it when called. A negative id marks a team account rather than a user.
 */
package com.weltelor.x.message.chat

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.data.Text
import com.weltelor.x.dating.data.TeamAccount
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.ui.VoiceCallAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.api.ConTip
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.ConversationExpiry
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.ConTipRepo
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct.MessageFrom
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.TimeUtils
import com.weltelor.app.utils.UrlHelper
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.x.wallet.dialog.RechargeCoinDialog2
import com.weltelor.x.wallet.repository.WalletRepo
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.j.prefs.BooleanPreference
import io.reactivex.Observable
import java.util.Date

class ChatViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    var loaded = false
    var currentUser: User? = null
    var match: Match? = null
    var conversation: Conversation? = null
    /**
     * Becomes true once a list arrives whose first new item is from the other side; while true, no
     * read prompt is added.
     */
    private var hasNewMessage = false

    var userLiveData: LiveData<User> = UserRepository.getCurrentUserLiveData()
    var messages: List<Message> = arrayListOf()

    /**
     * The last raw list from the repository, without the made-up rows; empty until the first
     * emission.
     */
    private var pendingMessages: List<Message> = arrayListOf()

    /**
     * -1 until set. Zero or more is a user id; below zero, observeHeader looks up a team account;
     * the read prompt also needs it above zero.
     */
    var conversationId: Long = -1
    var showHeader = true
    val toastMessage = MutableLiveData<String>()
    val otherAvatar = MutableLiveData<Pair<Boolean, String>>()

    // 是否显示过自动回复
    var autoRobotPref = BooleanPreference("message_show_auto_robot", true)
    /**
     * Starts true and is turned off by sendMessage; it decides which of the two read prompts
     * observeMessages adds.
     */
    private var autoRobotShown = true

    val refreshSignal = MutableLiveData<Unit>()

    fun observeMessages(): LiveData<List<Message>> {
        val messageLiveData =
            MessagesRepository.getInstance().getMessages(AccountRepository.getUserId(), conversationId)
        return messageLiveData.map { messages ->

            if (pendingMessages.isNotEmpty() && messages.size > pendingMessages.size) {
                if (!messages[pendingMessages.size].isMe) {
                    hasNewMessage = true
                }
            }

            // Saved before any made-up rows are added, so later size checks and updateConversation
            // only see real messages.
            pendingMessages = messages
            val result = ArrayList<Message>(messages)
            // The head row uses Date(0) and carries the conversation id as receiverID; it is added
            // only after loaded is set.
            if (loaded && conversationId >= 0) {
                result.add(
                    0,
                    Message(
                        msgType = "head",
                        createdTime = Date(0),
                        receiverID = conversationId
                    )
                )
            }

            if (result.isNotEmpty()) {
                // The copy holds the same Message objects, so this flag is set on the repository's
                // instance. Rows added below never get it.
                result.last().isLast = true
            }


            // The expiry notice replaces the read prompt because of the early return; special
            // conversations are exempt.
            if (conversation != null &&
                conversation?.isSpecialConversation != true &&
                ExperimentFlags.isMatchExpiredExperiment2() &&
                isExpiredByTime()
            ) {
                result.add(
                    Message(
                        msgType = "datingRemind",
                        createdTime = conversation?.expiredTime ?: TimeUtils.now(),
                        text = Text("对话已过期")
                    )
                )

                return@map result
            }



            // The prompt is shown only to non-VIP users, when the other side has not replied in
            // this session and the last real message is the user's own chat message.
            if (!hasNewMessage &&
                result.isNotEmpty() &&
                !UserUtils.isVip(userLiveData.value) &&
                conversationId > 0 &&
                isChatMessage(result.last()) && result.last().isMe
            ) {
                if (autoRobotShown) {
                    result.add(Message(msgType = "checkread"))
                } else {
                    result.add(Message(msgType = "hightlook"))
                }
            }
            result
        }
    }

    /**
     * Only these types count as chat content; head, reminder and prompt rows never match.
     */
    private fun isChatMessage(message: Message): Boolean {
        return message.msgType == "text" || message.msgType == "audio"
                || message.msgType == "image"
                || message.msgType == "selfMessage"
                || message.msgType == "toOtherMyVoice"
                || message.msgType == "toMeMyVoice"
                ;
    }

    /**
     * The Pair holds a verified flag and a quarter-size avatar URL. A known currentUser always
     * gives false for the flag; otherwise the user is observed and the flag follows
     * UserUtils.isVerified.
     */
    fun observeHeader(lifecycleOwner: LifecycleOwner) {
        if (conversationId >= 0) {
            if (currentUser != null) {
                UserUtils.avatarUrl(currentUser)?.let {
                    otherAvatar.value = Pair(false, UrlHelper.withSizeQuarter(it))
                }
            } else {
                UserRepository.getUserLiveData(conversationId).observe(
                    lifecycleOwner,
                    Observer<User?> { user ->

                        UserUtils.avatarUrl(user)?.let {
                            otherAvatar.value =
                                Pair(UserUtils.isVerified(user), UrlHelper.withSizeQuarter(it))
                        }
                    })
            }

        } else {
            ConfigRepository.getInstance().getTeamAccountLive(conversationId).observe(
                lifecycleOwner,
                Observer<TeamAccount?> {
                    it?.let {
                        otherAvatar.value = Pair(false, UrlHelper.withSizeQuarter(it.image!!.url!!))
                    }
                }
            )
        }

    }


    fun observeMatch(matchId: Long): LiveData<Match> {
        return MatchRepository.getInstance().getMatchLiveData(matchId)
    }

    /**
     * After any send, later list emissions add "hightlook" instead of "checkread".
     */
    fun sendMessage(
        message: Message,
        from: MessageFrom = MessageFrom.FROM_OTHER
    ) {
        MessagesRepository.getInstance().sendMessage(message, match)
        autoRobotShown = false
        if (from == MessageFrom.FROM_NOTE) {
            // Only replies started from a note mark the notification as replied, keyed by the
            // message's receiver.
            NotificationRepository.markReplied(message.receiverID!!)
        }
    }

    fun setActiveConversationId(id: Long) {
        MessagesRepository.getInstance().setActiveConversationId(id)
    }

    fun setActiveMatchId(id: Long) {
        MessagesRepository.getInstance().setActiveMatchId(id)
    }

    fun muteConversation(id: Long) {
        MessagesRepository.getInstance().cancelNotifications(id)
    }


    fun shield(activity: BaseActivity, from: MessageFrom) {
        MatchRepository.getInstance()
            .shield(activity, conversationId, from)
    }

    fun unMatch(activity: BaseActivity, from: MessageFrom) {
        MatchRepository.getInstance()
            .unMatch(activity, conversationId, from)
    }

    /**
     * The conversation id doubles as the other user's id.
     */
    fun observeOtherUser(): LiveData<User> = UserRepository.observeUserLiveData(conversationId)

    fun getTeamAccount(): LiveData<TeamAccount> =
        ConfigRepository.getInstance().getTeamAccountLive(conversationId)


    @SuppressLint("CheckResult")
    fun startVoiceCall() {
        // Loading is shown when the request is subscribed, and it is hidden in both the success
        // and the error callback. The returned subscription is not kept.
        DatingRepository.getInstance().getVoiceCallData("messageCall").doOnSubscribe {
            showLoading()
        }.subscribe({
            hideLoading()
            VoiceCallAct.createIntent(
                App.me,
                it, 2
            )?.run {
                startActivity(this)
            }
        }, {
            hideLoading()
            // The first handler shows the server's message; the second shows a network error.
            ErrorHandler2.dispatch(it, { code, msg -> showMessage(msg) }, { _, _ -> showNetError() })
        })
    }

    /**
     * Once loaded, an empty list writes nothing. Before loading, the stored conversation's values
     * are used instead.
     */
    fun updateConversation() {
        if (loaded && isMessageListEmpty()) {
            return
        }

        // Falls back from match to conversation to 1.
        val matchType = match?.matchingType ?: conversation?.matchingType ?: 1
        val lastMessage = if (pendingMessages.isNotEmpty()) pendingMessages.last() else conversation?.latestMessage
        // Uses the last real message's time in milliseconds, or 0 if it has none; without messages
        // it uses the conversation's stored timestamp, or 0.
        val lastUpdateTimeStamp =
            if (pendingMessages.isNotEmpty()) pendingMessages.last().createdTime?.time ?: 0L else conversation?.updateTimeStamp ?: 0L

        val conversation = Conversation(
            conversationId,
            lastMessage,
            0,
            matchingType = matchType,
            updateTimeStamp = lastUpdateTimeStamp,
            source = match?.source ?: -1,
            expiredTime = conversation?.expiredTime
        )
        MessagesRepository.getInstance().updateConversationAsync(conversation)
    }


    /**
     * Does nothing until both the coin balance and the charging standard are loaded.
     */
    fun recoverMatching(act: BaseActivity) {


        if (WalletRepo.coinBalanceLv.value != null &&
            WalletRepo.getChargingStandard()?.flowerPerCost != null
        ) {

            val recoverMatchingPrice = WalletRepo.getChargingStandard()!!.recoverMatchingCost

            // Example: balance 30 against a cost of 50 opens the recharge dialog for 50; with a
            // balance of 50 or more, the match is marked read instead, but only when both match
            // and conversation ids exist.
            if (WalletRepo.coinBalanceLv.value!! < recoverMatchingPrice) {
                RechargeCoinDialog2(act, recoverMatchingPrice, 4).show2()
            } else {
                ifAllNotNull(match?.id, conversation?.id) { matchId, conversationId ->
                    MessagesRepository.getInstance().markReadAsync(matchId, conversationId)
                }
            }

        }

    }

    private fun isMessageListEmpty(): Boolean {
        return pendingMessages.isEmpty()
    }

    fun refreshUserSubscription() {
        // Team accounts (negative ids) have no user subscription to refresh.
        if (conversationId < 0) return
        UserRepository.refreshUserSubscription(conversationId)
    }

    fun resendPending() {
        // Only VIP users trigger the server read marking.
        if (UserUtils.isVip(userLiveData.value)) {
            MessagesRepository.getInstance().markAsReadFromServer(conversationId)
        }
    }


    fun syncMessageTime() {
        MessagesRepository.getInstance().syncMessageTime(conversationId)
    }

    fun observeConTips(): Observable<ConTip> {
        return ConTipRepo.getConTip(conversationId)
    }


    /**
     * Observers react to the emission itself; the Unit value carries nothing.
     */
    fun refreshMessages() {
        refreshSignal.value = Unit
    }

    private fun isExpiredByTime(): Boolean {
        // The check includes equality, so a conversation whose expiry time is exactly now already
        // counts as expired.
        return ConversationExpiry.getExpiredDate(conversation) <= TimeUtils.now()
    }

    /** The user this chat is with. */
    val otherUid: Long
        get() = conversationId

    /** Whether the other user's profile card is open over the list. */
    var isProfilePopShowing = false

    /** The user whose card the chat shows: the other user of this conversation. */
    fun otherUserId(): Long = conversationId

    /**
     * Only stores the flag; nothing here observes it.
     */
    fun setProfileShown(shown: Boolean) {
        isProfilePopShowing = shown
    }
}
