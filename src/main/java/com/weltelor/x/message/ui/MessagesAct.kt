/*
 * Reads the user id, origin, conversation row and draft text from the intent and hands them to a
 * ChatViewModel. It then wires that view model and a VoiceRecordController into the message list,
 * input bar, title, tip and recorder overlay through LiveData and Rx observers. Messages arrive as
 * whole lists that are diffed against the list shown before. The rows, the bar and the pop windows
 * call the public methods here to send, scroll, open the profile or close panels, and all of these
 * go by the view model's conversationId. onResume marks this chat as the active one, and onPause
 * resets that mark to -1.
 */
package com.weltelor.x.message.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.XAct
import com.weltelor.x.data.Image
import com.weltelor.x.data.Text
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.chat.ChatViewModel
import com.weltelor.x.message.chat.VoiceRecordController
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.data.MessageDiffCallback
import com.weltelor.x.message.keyboard.Keyboard
import com.weltelor.x.message.keyboard.MessageBar
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.item.viewbinder.AudioLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.AudioRightBinder
import com.weltelor.x.message.ui.item.viewbinder.CardImageRightBinder
import com.weltelor.x.message.ui.item.viewbinder.CenterTextBinder
import com.weltelor.x.message.ui.item.viewbinder.DatingCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.DatingRemindViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerCardViewBinder2
import com.weltelor.x.message.ui.item.viewbinder.FlowerNewCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.FlowerNewCardRightBinder
import com.weltelor.x.message.ui.item.viewbinder.ImageRightViewBinder
import com.weltelor.x.message.ui.item.viewbinder.MatchmakerOrderBinder
import com.weltelor.x.message.ui.item.viewbinder.MatchmakerPromotionBinder
import com.weltelor.x.message.ui.item.viewbinder.MessageHeadViewBinder
import com.weltelor.x.message.ui.item.viewbinder.PromotionLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.QuestionnaireViewBinder
import com.weltelor.x.message.ui.item.viewbinder.SeeCardBinder
import com.weltelor.x.message.ui.item.viewbinder.SeeCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.TextLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.TextRightBinder
import com.weltelor.x.message.ui.item.viewbinder.UserCardViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefCardRightBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefImageCardLeftViewBinder
import com.weltelor.x.message.ui.item.viewbinder.UserRefImageCardRightBinder
import com.weltelor.x.profile.other.ProfileAct
import io.reactivex.disposables.Disposable
import me.drakeet.multitype.MultiTypeAdapter
import java.io.File

/**
 * The chat with one user (a positive user id), the matchmaker team (-1001) or the helper (-1000):
 * the messages of the conversation, oldest first, drawn by the binders [ViewBinderResolver] picks,
 * with the input bar, the emoji panel, hold-to-talk recording, the dating panel and the profile
 * card of the other user. While it is shown the conversation is the active one, so its pushes are
 * not shown as notifications.
 */
class MessagesAct : XAct() {

    /** Where the chat was opened from; reported with the screen and passed to what it starts. */
    enum class MessageFrom {
        /**
         * The constant names are stored in the intent as text and matched back by name in
         * onCreate, so renaming a constant breaks intents built with the old name, which then fall
         * back to FROM_OTHER.
         */
        FROM_CONVERSATION, FROM_SAME_CITY, FROM_OTHER, FROM_PROFILE, FROM_MY_LIKE, FROM_NOTE,
        FROM_GROUP, FROM_MATCH_SUCCESS, FROM_MVIP_BUY, FROM_SMS, FROM_PUSH
    }

    /**
     * createIntent writes these keys and onCreate reads them, so both must use the same strings.
     */
    companion object {
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_FROM = "extra_message_from"
        const val EXTRA_CONVERSATION = "extra_conversation"
        const val EXTRA_SHOW_KEYBOARD = "extra_show_keyboard"
        const val EXTRA_TEXT = "extra_text"

        /**
         * The chat with [userId]; [conversation] is the row it was opened from, [showKeyboard]
         * opens the keyboard at once and [text] is put into the text field.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            userId: Long,
            from: MessageFrom,
            conversation: Conversation? = null,
            showKeyboard: Boolean = false,
            text: String? = null
        ): Intent {
            // The origin travels as its name, not its ordinal; a null text is still put as an
            // extra and reads back as null.
            val intent = Intent(context, MessagesAct::class.java)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_FROM, from.name)
                .putExtra(EXTRA_SHOW_KEYBOARD, showKeyboard)
                .putExtra(EXTRA_TEXT, text)
            // The conversation row is put only when given, so onCreate otherwise reads null.
            if (conversation != null) intent.putExtra(EXTRA_CONVERSATION, conversation)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as a service or the application.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, userId: Long, from: MessageFrom = MessageFrom.FROM_OTHER, conversation: Conversation? = null) {
            activity.startActivity(createIntent(activity, userId, from, conversation))
        }

        /**
         * Another name for start, with the same defaults.
         */
        @JvmStatic
        @JvmOverloads
        fun launch(activity: Activity, userId: Long, from: MessageFrom = MessageFrom.FROM_OTHER, conversation: Conversation? = null) {
            start(activity, userId, from, conversation)
        }
    }

    /** The entry points that Java-style callers reach as `MessagesAct.Launcher`. */
    object Launcher {
        /**
         * Opens the chat with the default origin FROM_OTHER and no conversation row.
         */
        @JvmStatic
        fun start(activity: Activity, userId: Long) {
            MessagesAct.start(activity, userId)
        }

        /**
         * Passes the origin through; the conversation row stays null.
         */
        @JvmStatic
        fun launch(activity: Activity, userId: Long, from: MessageFrom) {
            MessagesAct.start(activity, userId, from)
        }
    }

    /**
     * Assigned in onCreate before any observer runs; touching these lateinit fields earlier
     * throws.
     */
    lateinit var messagesVM: ChatViewModel
    lateinit var voiceRecordController: VoiceRecordController
    lateinit var messageBar: MessageBar
    /**
     * Null until initEmojiPanel runs for the first time.
     */
    var emojiPanel: Keyboard? = null

    /** The recorder, as the input bar names it. */
    val audioMessageVM: VoiceRecordController
        get() = voiceRecordController

    /**
     * Looked up on every get, so these are null in a layout without the views.
     */
    val recordLockedImage: ImageView?
        get() = findViewById(R.id.recordLockedImage)
    val recordLockedLayout: View?
        get() = findViewById(R.id.recordLockedLayout)

    /**
     * Parsed from EXTRA_FROM in onCreate and passed with each message sent from this screen.
     */
    private lateinit var from: MessageFrom
    private lateinit var list: RecyclerView
    /**
     * A single adapter serves every message kind; registerBinders chooses the binder for each row.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * The list currently in the adapter, kept as the old side of the next diff.
     */
    private var shownMessages: List<Message> = emptyList()
    /**
     * False until the first match value arrives, so the bar is set up on the first emission even
     * when that match is null.
     */
    private var matchSeen = false
    /**
     * Lazy because messagesVM is only assigned in onCreate; a user with no avatar gives an empty
     * url.
     */
    private val myAvatarUrlLiveData: LiveData<String> by lazy {
        messagesVM.userLiveData.map { UserUtils.avatarUrl(it) ?: "" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messages_act)
        // A missing user id reads as 0, which passes the >= 0 checks for user chats but gets no
        // tip and no profile link, because those need an id above 0.
        val otherUid = intent.getLongExtra(EXTRA_USER_ID, 0L)
        // An unknown or missing origin name falls back to FROM_OTHER.
        from = MessageFrom.values().firstOrNull { it.name == intent.getStringExtra(EXTRA_FROM) } ?: MessageFrom.FROM_OTHER

        messagesVM = getViewModel(ChatViewModel::class.java)
        // The other user's id, negative for the team accounts; every later view model call goes by
        // it.
        messagesVM.conversationId = otherUid
        messagesVM.conversation = intent.getParcelableExtra(EXTRA_CONVERSATION)
        messagesVM.loaded = true
        voiceRecordController = getViewModel(VoiceRecordController::class.java)
        voiceRecordController.attachActivity(this)

        messageBar = findViewById(R.id.messageBar)
        list = findViewById(R.id.messages_list)
        // stackFromEnd fills the list from the bottom, so a short chat sits right above the input
        // bar.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        // Binders are registered before the adapter is attached, so the first bind finds them.
        registerBinders()
        list.adapter = adapter

        // A null list is shown as an empty one.
        messagesVM.observeMessages().observe(this, Observer { messages -> showMessages(messages ?: emptyList()) })
        messagesVM.observeHeader(this)
        messagesVM.observeMatch(otherUid).observe(this, Observer { match ->
            // The bar is set up again only when the kind of match changes (a flower accepted).
            val changed = !matchSeen || messagesVM.match?.matchingType != match?.matchingType
            matchSeen = true
            // Stored after the comparison above, which needs the previous match.
            messagesVM.match = match
            if (changed) messageBar.onMatchChanged(match)
            // updateForMatch runs on every non-null emission, while onMatchChanged runs only when
            // the kind of match changes.
            if (match != null) messageBar.updateForMatch(match, from)
        })
        observeRecorder()
        showConTip()
        showTitle()

        // Negative ids are team accounts, which get no dating or profile pop window.
        if (otherUid >= 0) {
            findViewById<DatingPopWindowView>(R.id.datingPopWindow)?.loadDating(otherUid)
            findViewById<ProfilePopWindowView>(R.id.profilePopWindow)?.loadUser(false)
        }
        // Any draft text from the intent is put into the field before the keyboard opens on it.
        intent.getStringExtra(EXTRA_TEXT)?.let { messageBar.barCenterText.setText(it) }
        if (intent.getBooleanExtra(EXTRA_SHOW_KEYBOARD, false)) {
            showSoftKeyBoard(messageBar.barCenterText)
        }
    }

    private fun registerBinders() {
        // A one-to-many registration: for each message, the class linker returns the class of one
        // binder from this list, as computed by ViewBinderResolver from the position and the
        // message.
        adapter.register(Message::class.java).to(
            MessageHeadViewBinder(this), CenterTextBinder(), TextRightBinder(this), TextLeftViewBinder(this),
            AudioRightBinder(this), AudioLeftViewBinder(this), DatingCardViewBinder(this), DatingRemindViewBinder(this),
            MatchmakerPromotionBinder(this), MatchmakerOrderBinder(), FlowerNewCardRightBinder(this),
            FlowerNewCardLeftViewBinder(this), SeeCardBinder(this), SeeCardViewBinder(this), CardImageRightBinder(this),
            ImageRightViewBinder(this), UserRefImageCardRightBinder(this), UserRefCardRightBinder(this),
            UserRefImageCardLeftViewBinder(this), UserRefCardLeftViewBinder(this), FlowerCardViewBinder2(this),
            FlowerCardViewBinder(this), UserCardViewBinder(this), PromotionLeftViewBinder(this),
            QuestionnaireViewBinder(this)
        ).withClassLinker { position, message -> ViewBinderResolver(position, message).java }
    }

    private fun showMessages(messages: List<Message>) {
        val old = shownMessages
        shownMessages = messages
        adapter.items = messages
        // DiffUtil compares the new list with the previous one, with move detection on, and sends
        // only the changed rows to the adapter.
        DiffUtil.calculateDiff(MessageDiffCallback(messages, old), true).dispatchUpdatesTo(adapter)
        // Scrolls only when the list grew. For example, going from 10 to 11 messages scrolls to
        // position 10, while a status change at the same size keeps the reader's place.
        if (messages.size > old.size) scrollToBottom()
    }

    /** The recorder's overlay follows its state, and a finished recording is sent to this chat. */
    private fun observeRecorder() {
        val recorderView = findViewById<RecorderView>(R.id.recorder)
        // Null states and texts are ignored, so the overlay keeps what it last showed.
        voiceRecordController.recordState.observe(this, Observer { state ->
            if (state != null) recorderView?.setRecordState(state)
        })
        voiceRecordController.countdownText.observe(this, Observer { text ->
            if (text != null) findViewById<TextView>(R.id.recorderPreparedCount)?.text = text
        })
        // A finished recording resets the overlay whatever its result.
        voiceRecordController.recordFinished.observe(this, Observer { recorderView?.reset() })
        // A voice row shows stop and its animation while its clip plays: the rows bind the player's state.
        voiceRecordController.playStateLive.observe(this, Observer { adapter.notifyDataSetChanged() })
        voiceRecordController.sentMessage.observe(this, Observer { message ->
            if (message != null) {
                // The recorder's message is addressed to this chat, then sent with the same origin
                // as typed messages.
                message.receiverID = messagesVM.conversationId
                messagesVM.sendMessage(message, from)
            }
        })
    }

    /** The other user's name, or the team account's for a negative id. */
    private fun showTitle() {
        val titleView = findViewById<TextView>(R.id.chatTitle) ?: return
        // For ids of 0 and above, the title shows the user's display name; for negative ids, it
        // shows the server's account record.
        if (messagesVM.conversationId >= 0) {
            messagesVM.observeOtherUser().observe(this, Observer { user -> titleView.text = UserUtils.getDisplayName(user) })
        } else {
            // A missing account leaves the title empty.
            messagesVM.getTeamAccount().observe(this, Observer { account -> titleView.text = account?.name ?: "" })
            // The matchmaker team's chat offers a voice call with the matchmaker.
            if (messagesVM.conversationId == Conversation.MATCH_MAKER_ID) {
                findViewById<View>(R.id.callMatchmaker)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { messagesVM.startVoiceCall() }
                }
            }
        }
    }

    /** The tip of this conversation (attention, warning, ...) above the list, when the server has one. */
    private fun showConTip() {
        // Team accounts and a zero id have no tip.
        if (messagesVM.conversationId <= 0) return
        val tipView = findViewById<TextView>(R.id.conTip) ?: return
        // The subscription is handed to addDisposable; an error hides the tip instead of leaving
        // old text.
        addDisposable(messagesVM.observeConTips().subscribe({ tip ->
            val content = tip.tipContent
            tipView.text = content ?: ""
            // A null or empty tip hides the view, and any other tip shows it.
            tipView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }, { tipView.visibility = View.GONE }))
    }

    /**
     * Exposes the view model and its current match to the rows and the bar; the match is null
     * until observeMatch first emits.
     */
    fun chatViewModel(): ChatViewModel = messagesVM

    fun getMatch(): Match? = messagesVM.match

    /** Whether the other user's avatar stands for a closed account, and the avatar's url. */
    fun getOtherAvatar(): LiveData<Pair<Boolean, String>> = messagesVM.otherAvatar

    /**
     * Returns the same LiveData as getOtherAvatar.
     */
    fun getPairLiveData(): LiveData<Pair<Boolean, String>> = messagesVM.otherAvatar

    fun getMyAvatarUrl(): LiveData<String> = myAvatarUrlLiveData

    /**
     * Looked up in the bar on each call; the result is null when the bar has no such view.
     */
    fun getVoiceButton(): ImageView? = messageBar.findViewById(R.id.barMicrophone)

    fun getInputContainer(): View? = messageBar.findViewById(R.id.barCenterTextContainer)

    fun sendText(text: String) {
        // The field is cleared as soon as the message is handed to the view model, whether or not
        // the send later succeeds.
        messagesVM.sendMessage(
            Message(msgType = Message.MESSAGE_TYPE_TEXT, receiverID = messagesVM.conversationId, text = Text(text)),
            from
        )
        messageBar.barCenterText.setText("")
    }

    fun sendImage(file: File) {
        // The image url is the local file uri, and the message also carries a fixed text beside
        // the image.
        messagesVM.sendMessage(
            Message(
                msgType = Message.MESSAGE_TYPE_IMAGE,
                receiverID = messagesVM.conversationId,
                image = Image(url = Uri.fromFile(file).toString()),
                text = Text("[图片]")
            ),
            from
        )
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Uris without a path are dropped, and each remaining file goes out as its own image
        // message, in list order.
        uriList.mapNotNull { it.path }.forEach { sendImage(File(it)) }
    }

    /** Lazily puts the emoji keyboard into the bar's slide-out panel. */
    fun initEmojiPanel() {
        // Only the first call builds the panel; later calls find it set and do nothing.
        if (emojiPanel == null) {
            val panel = messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut)
            // Inflated with the panel as parent but not attached, so it gets the panel's layout
            // params, and then added by hand.
            emojiPanel = layoutInflater.inflate(R.layout.messages_keyboard, panel, false) as Keyboard
            panel.addView(emojiPanel)
            // Starts with an empty sticker list.
            emojiPanel?.setStickerBundles(listOf())
        }
    }

    fun scrollToBottom() {
        // An empty list has no last position, so nothing scrolls.
        if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
    }

    fun setListPadding(left: Int, top: Int, right: Int, bottom: Int) {
        list.setPadding(left, top, right, bottom)
    }

    fun post(runnable: Runnable) {
        // Queues the task on the main thread through the window's decor view.
        window.decorView.post(runnable)
    }

    fun onDatingPopExpand() {
        // Expanding the dating panel hides the profile card.
        findViewById<ProfilePopWindowView>(R.id.profilePopWindow)?.hide()
    }

    fun onProfileClick() {
        // The profile card and the other user's avatar both lead to openOtherProfile.
        openOtherProfile()
    }

    fun onProfileSlide() {
        scrollToBottom()
    }

    fun onOtherAvatarClick() {
        openOtherProfile()
    }

    fun onFlowerReceived() {
        // A received flower triggers a refresh of the matches.
        MessagesRepository.getInstance().refreshMatchesAsync()
    }

    fun onMessageResent() {
        // After a resend, the list is scrolled to its end.
        scrollToBottom()
    }

    /** A tap on the list closes the open panel and the profile card. */
    fun onMessageItemClick() {
        if (messageBar.keyboardState != MessageBar.STATE_NONE) {
            messageBar.switchKeyboard(MessageBar.STATE_NONE, -1)
        }
        if (messagesVM.isProfilePopShowing) {
            findViewById<ProfilePopWindowView>(R.id.profilePopWindow)?.hide()
        }
    }

    private fun openOtherProfile() {
        // Only a positive id opens a profile; team accounts and 0 do nothing.
        if (messagesVM.conversationId > 0) {
            ProfileAct.startProfileById(this, messagesVM.conversationId, pageId())
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks this chat as active while it is in front, using the same id for the conversation
        // and the match.
        messagesVM.setActiveConversationId(messagesVM.conversationId)
        messagesVM.setActiveMatchId(messagesVM.conversationId)
        messagesVM.muteConversation(messagesVM.conversationId)
        // Pending messages are resent on every resume, not only the first.
        messagesVM.resendPending()
    }

    override fun onPause() {
        super.onPause()
        // -1 clears the active chat and match set in onResume.
        messagesVM.setActiveConversationId(-1L)
        messagesVM.setActiveMatchId(-1L)
        messagesVM.syncMessageTime()
        // Stops any voice clip that is playing when the chat leaves the screen.
        voiceRecordController.stopPlayback()
    }

    override fun onDestroy() {
        // The conversation row is updated before the superclass teardown runs.
        messagesVM.updateConversation()
        super.onDestroy()
    }

    /**
     * Reported for this screen and passed to the profile screen that openOtherProfile starts.
     */
    override fun pageId(): String = "p_chatroom_view"
}
