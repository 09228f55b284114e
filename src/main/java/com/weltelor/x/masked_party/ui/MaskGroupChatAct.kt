/*
 * Runs one masked-party group chat room. onCreate takes the room and party from the intent extras,
 * or else from the companion's remembered room. It joins through PartyRoomVm only when that room
 * differs from the remembered one, and it starts FrontService so the room stays joined after the
 * screen closes. LiveData from the room view model feeds the diffed message list, the horizontal
 * user list, the user count and incoming voice requests. VoiceRecordVm drives the hold-to-talk
 * overlay and hands finished voice messages back to the room view model, which also sends text and
 * images. The static currentRoom and currentPartyId are the shared state: onCreate sets them when
 * entering a room, and exitParty and leaveRoom clear them and stop the service.
 */
package com.weltelor.x.masked_party.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Image
import com.weltelor.x.data.Text
import com.weltelor.x.dating.service.FrontService
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.data.CommonMsgDiffCallback
import com.weltelor.x.masked_party.data.RoomBaseInfoResp
import com.weltelor.x.masked_party.data.VoiceCallData
import com.weltelor.x.masked_party.data.isSentByCurrentUser
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.room.PartyRoomVm
import com.weltelor.x.masked_party.room.VoiceRecordVm
import com.weltelor.x.masked_party.ui.enter.MaskedPartyProfileDialog
import com.weltelor.x.masked_party.ui.enter.MaskedPartyUserListDialog
import com.weltelor.x.masked_party.ui.viewbinder.AudioLeftBinder
import com.weltelor.x.masked_party.ui.viewbinder.AudioRightBinder
import com.weltelor.x.masked_party.ui.viewbinder.AvatarAdapter
import com.weltelor.x.masked_party.ui.viewbinder.CardImageBinder
import com.weltelor.x.masked_party.ui.viewbinder.CardImageRightBinder
import com.weltelor.x.masked_party.ui.viewbinder.SystemTipBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextLeftBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextRightBinder
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.keyboard.Keyboard
import com.weltelor.x.message.ui.RecordMicView
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.AndroidUtils
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import rx.functions.Action2
import widget.VEditText
import widget.VText
import java.io.File

/**
 * The masked party's group chat room: the room's messages (text, image, voice, join notices), its
 * users and their count, the input bar with emoji, media and hold-to-talk, and the invitation list.
 * An incoming connect-voice request opens MaskedPartyVideoChatAct as the callee. Leaving the screen
 * keeps the room (a foreground notification leads back); only "exit" leaves it.
 */
class MaskGroupChatAct : BaseActivity() {

    /**
     * Companion members are static, so they outlive any one instance of the screen and are shared
     * by every instance in the process.
     */
    companion object {
        const val TAG = "MaskGroupChatAct"
        /**
         * The extra keys are prefixed with TAG so they stay distinct from other screens' extras.
         */
        private const val EXTRA_ROOM = "$TAG.room"
        private const val EXTRA_PARTY_ID = "$TAG.partyId"

        /** Sender id of the room's own notices (e.g. "xx进入聊天室"), shown as system tips. */
        const val SYSTEM_SENDER_ID = -1001L

        /**
         * Set true only after onCreate has accepted its room, and set false in every onDestroy,
         * including that of an instance that finished early.
         */
        private var active = false

        /** The room the user is in, kept so the screen can be reopened without extras. */
        private var currentRoom: RoomBaseInfoResp? = null
        /**
         * Set and cleared together with currentRoom; onCreate needs both before it can reopen the
         * room without extras.
         */
        private var currentPartyId: String? = null

        @JvmStatic
        fun isActive() = active

        /** Reopens the room the user is in (no-op screen that closes itself when there is none). */
        @JvmStatic
        fun start(context: Context) {
            // No extras are added here, so onCreate falls back to currentRoom and currentPartyId
            // and finishes at once if either is missing.
            val intent = Intent(context, MaskGroupChatAct::class.java)
            // Starting an activity from a context that is not an Activity, such as a service or
            // the application, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** A logout leaves the room the user is in, as its exit does: the room was the signed-in user's. */
        @JvmStatic
        fun leaveRoom(context: Context) {
            // Returns when no room is remembered, so a second call, or a call after exitParty,
            // does nothing.
            val room = currentRoom ?: return
            // A room without a roomId skips the server exit but is still forgotten below.
            room.roomId?.let { MaskedPartyRepo.exitRoom(it) }
            currentRoom = null
            currentPartyId = null
            // Stops the foreground notification that onCreate started.
            FrontService.stop(context)
        }

        /**
         * The only starter that carries extras; those extras take precedence over any remembered
         * room in onCreate.
         */
        @JvmStatic
        fun launch(act: Activity, room: RoomBaseInfoResp, partyId: String) {
            act.startActivity(Intent(act, MaskGroupChatAct::class.java).apply {
                putExtra(EXTRA_ROOM, room)
                putExtra(EXTRA_PARTY_ID, partyId)
            })
        }
    }

    /**
     * Delegates to launch unchanged.
     */
    object GroupChatLauncher {
        fun start(act: Activity, room: RoomBaseInfoResp, partyId: String) {
            launch(act, room, partyId)
        }
    }

    /**
     * Set in onCreate before the keyboard listener or the back key can use it.
     */
    lateinit var messageBar: MaskedPartyMessageBar
    /**
     * Stays null until showEmojiPanel inflates the emoji keyboard the first time.
     */
    var emojiPanel: View? = null

    /**
     * Shared with the bar and the recorder views through recordController.
     */
    lateinit var audioMessageVM: VoiceRecordVm
    private lateinit var viewModel: PartyRoomVm

    /**
     * Both ids are set only after onCreate has checked them; an instance that finished early never
     * sets them.
     */
    private lateinit var partyId: String
    private lateinit var roomId: String

    private lateinit var msgListAdapter: MultiTypeAdapter
    private lateinit var msgLayoutManager: LinearLayoutManager
    private lateinit var messageList: RecyclerView
    /**
     * Created with the activity, but it gets its binder and its RecyclerView only in setupLists.
     */
    private val userAdapter = MultiTypeAdapter()
    private var recorderOverlay: RecorderView? = null

    /**
     * Validates the room, builds the views, enters or keeps the room, then starts observing; the
     * observers need the view models, so they come last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras win over the remembered room. For example, start(context) with no extras while
        // currentRoom holds room B reopens B.
        val room: RoomBaseInfoResp? = intent.getParcelableExtra(EXTRA_ROOM) ?: currentRoom
        val party: String? = intent.getStringExtra(EXTRA_PARTY_ID) ?: currentPartyId
        val rid = room?.roomId
        // Finishes before any lateinit field is set, which is why onPause checks that
        // audioMessageVM is initialized.
        if (room == null || rid.isNullOrEmpty() || party == null) {
            finish()
            return
        }
        active = true
        roomId = rid
        partyId = party

        // The content is inflated without a parent and placed in a full-screen FrameLayout by
        // BaseActivity's keyboard detector, which reports changes through keyboardListener.
        val contentView = layoutInflater.inflate(R.layout.mask_group_chat_act, null, false)
        val wrapper = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setUpKeyboardDetectorLayout(contentView, wrapper, keyboardListener, false)
        setContentView(wrapper)

        // The bar must be found before setupMessageBarLayout sizes its panel.
        messageBar = findViewById(R.id.messageBar)
        recorderOverlay = findViewById(R.id.recorderOverlay)
        setupMessageBarLayout()
        setupLists()

        // Entering another room leaves the previous one first (before the view model takes the
        // repo's user and voice LiveData, which leaving replaces); reopening the same room keeps it.
        val previous = currentRoom?.roomId
        // Worked cases: remembered "A" and opening "B" exits A and then joins B; remembered "B"
        // and opening "B" neither exits nor joins; nothing remembered joins without an exit.
        val entering = previous != roomId
        if (entering && previous != null) {
            MaskedPartyRepo.exitRoom(previous)
        }
        viewModel = getViewModel(PartyRoomVm::class.java)
        viewModel.roomId = roomId
        viewModel.partyId = partyId
        viewModel.roomBaseInfo = room
        audioMessageVM = getViewModel(VoiceRecordVm::class.java)
        audioMessageVM.setResources(this)
        // The remembered room is recorded before the join, so a later reopen without extras finds
        // it.
        if (entering) {
            currentRoom = room
            currentPartyId = partyId
            viewModel.joinRoom()
        }
        // Runs on every onCreate, including a reopen of the same room, so the notification is
        // always up while this screen exists.
        FrontService.start(this, "", FrontService.TYPE_MASKED_PARTY)

        // The back icon asks for confirmation and leaves the room, whereas the system back key
        // keeps the user in it.
        findViewById<View>(R.id.backIcon).setOnClickListener { confirmExit() }
        findViewById<View>(R.id.roomInvite).setOnClickListener {
            MaskedPartyUserListDialog(this, partyId).show()
        }
        // Must follow the view model setup above, since each observer reads viewModel or
        // audioMessageVM.
        observeRoom()
        observeRecording()
    }

    private fun setupLists() {
        messageList = findViewById(R.id.messageList)
        msgLayoutManager = LinearLayoutManager(this)
        messageList.layoutManager = msgLayoutManager
        // Without an item animator, the notifications dispatched by DiffUtil change rows without
        // animation.
        messageList.itemAnimator = null
        msgListAdapter = MultiTypeAdapter()
        // The seven binders have different concrete types, so the array is cast to one binder type
        // that register().to() can take.
        @Suppress("UNCHECKED_CAST")
        val binders = arrayOf(
            TextLeftBinder(this), TextRightBinder(this), CardImageBinder(this), CardImageRightBinder(this),
            AudioLeftBinder(this), AudioRightBinder(this), SystemTipBinder(this)
        ) as Array<ItemViewBinder<RoomMessage.CommonMsgInfo, *>>
        // A single item class is bound by seven binders, and the class linker picks one per
        // message through binderFor.
        msgListAdapter.register(RoomMessage.CommonMsgInfo::class.java)
            .to(*binders)
            .withClassLinker { _, item -> binderFor(item) }
        messageList.adapter = msgListAdapter

        val users = findViewById<RecyclerView>(R.id.roomUserList)
        users.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        userAdapter.register(RoomMessage.RoomUserInfo::class.java, AvatarAdapter(this))
        users.adapter = userAdapter
    }

    /**
     * Checks the system sender first, then whether this user sent the message, then the message
     * type. Worked cases: a message from SYSTEM_SENDER_ID is a SystemTipBinder whatever its type;
     * this user's audio goes to AudioRightBinder; another user's text, or any type other than
     * image or audio, goes to TextLeftBinder.
     */
    @Suppress("UNCHECKED_CAST")
    private fun binderFor(item: RoomMessage.CommonMsgInfo): Class<out ItemViewBinder<RoomMessage.CommonMsgInfo, *>> {
        val cls: Class<*> = when {
            item.senderUserInfo.userId == SYSTEM_SENDER_ID -> SystemTipBinder::class.java
            item.isSentByCurrentUser() -> when (item.messageType) {
                RoomMessage.MessageType.image -> CardImageRightBinder::class.java
                RoomMessage.MessageType.audio -> AudioRightBinder::class.java
                else -> TextRightBinder::class.java
            }
            else -> when (item.messageType) {
                RoomMessage.MessageType.image -> CardImageBinder::class.java
                RoomMessage.MessageType.audio -> AudioLeftBinder::class.java
                else -> TextLeftBinder::class.java
            }
        }
        // Each class chosen above is one of the seven registered in setupLists.
        return cls as Class<out ItemViewBinder<RoomMessage.CommonMsgInfo, *>>
    }

    /**
     * With no stored keyboard height the panel is 0 tall and the margin is 0. With a stored height
     * of 800 px the panel is 800 px tall and a margin of -800 pushes it below the screen.
     */
    private fun setupMessageBarLayout() {
        // The panel below the input row is as tall as the soft keyboard and starts below the
        // screen; opening a panel slides the bar up by that height.
        val height = BaseActivity.keyboardHeightPref.get() ?: 0
        messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut)?.let {
            it.layoutParams?.height = height
        }
        (messageBar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = -height
    }

    private fun observeRoom() {
        viewModel.getRoomMessagesLive().observe(this, Observer { messages ->
            if (messages == null) return@Observer
            // The previous list is read before it is replaced, so the diff compares the old list
            // with the new one.
            val oldList = viewModel.messages
            viewModel.messages = messages
            // The adapter holds the new list before the updates are dispatched, so the rows it
            // rebinds read the new items.
            msgListAdapter.items = messages
            // The callback takes the new list first; true asks DiffUtil to detect moved items.
            DiffUtil.calculateDiff(CommonMsgDiffCallback(messages, oldList), true).dispatchUpdatesTo(msgListAdapter)
            // Scrolls only when the list grew. Going from 20 to 21 messages scrolls to the bottom,
            // while an in-place change that keeps 20 messages leaves the scroll where it is.
            if (messages.size > oldList.size) {
                scrollToBottom()
            }
        })
        // A null user list becomes empty; the whole row is rebound, with no diffing.
        viewModel.userLive.observe(this, Observer { users ->
            viewModel.users = users ?: emptyList()
            userAdapter.items = viewModel.users
            userAdapter.notifyDataSetChanged()
        })
        // A null count shows as 0.
        viewModel.getUserCountLive().observe(this, Observer { count ->
            findViewById<VText>(R.id.roomUserCount).text = "${count ?: 0}人"
        })
        // Only a failed acknowledgement whose type equals the ordinal of the subscribe packet type
        // shows the toast; other acks are ignored.
        viewModel.getConnectStateLive().observe(this, Observer { ack ->
            if (ack != null && !ack.result && ack.type == RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_SUBSCRIBE.ordinal) {
                ToastUtil.showShortToast("进入聊天室失败，请检查网络")
            }
        })
        // pair.first is the requester's user id. Only the REQUEST status opens the call screen;
        // other statuses are not handled here.
        viewModel.connectVoiceLive.observe(this, Observer { pair ->
            val info = pair?.second ?: return@Observer
            if (info.connectVoiceStatus == RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_REQUEST) {
                onVoiceRequest(pair.first, info)
            }
        })
        // This packet stream comes straight from the repository, tied to this screen's lifecycle.
        // Only the two listed system types with a non-empty msg show a toast.
        MaskedPartyRepo.observeSystemPacket().observe(this, Observer { packet ->
            if (packet.systemType == RoomMessage.SystemPacketType.YOU_STATE_NOT_NORMAL
                || packet.systemType == RoomMessage.SystemPacketType.SYSTEM_OCCUR_EXCEPTION) {
                if (packet.msg.isNotEmpty()) {
                    ToastUtil.showShortToast(packet.msg)
                }
            }
        })
    }

    /** Another user asks to talk: this side opens the call screen as the callee. */
    private fun onVoiceRequest(senderId: Long, info: RoomMessage.ConnectVoiceInfo) {
        // A requester missing from the loaded user list gets an empty nickname and avatar, and
        // isMale is false.
        val user = viewModel.users.firstOrNull { it.userId == senderId }
        MaskedPartyVideoChatAct.start(this, VoiceCallData(
            isCaller = false,
            userId = senderId,
            nickName = user?.nickname ?: "",
            isMale = user?.gender == RoomMessage.Gender.male,
            avatarUrl = user?.avatar?.url ?: "",
            roomId = info.peerRoomId,
            partyId = partyId,
            channelName = info.channelName,
            token = info.agoraToken
        ))
    }

    /**
     * Recording state flows one way: the view model updates the overlay, and a finished recording
     * becomes a message sent through the room view model.
     */
    private fun observeRecording() {
        audioMessageVM.micStateEvent.observe(this, Observer { state ->
            state?.let { recorderOverlay?.setRecordState(it) }
        })
        audioMessageVM.countdownText.observe(this, Observer { text ->
            findViewById<VText>(R.id.recorderPreparedCount)?.text = text
        })
        audioMessageVM.progress.observe(this, Observer { level ->
            findViewById<RecordMicView>(R.id.recorderPreparedMicLevel)?.setAmplitude(level ?: 0)
        })
        audioMessageVM.finishedEvent.observe(this, Observer {
            recorderOverlay?.resetRecorder()
        })
        audioMessageVM.messageEvent.observe(this, Observer { message ->
            message?.let { viewModel.sendMessage(it) }
        })
    }

    /**
     * Gives the bar and the recorder views access to the recording view model.
     */
    fun recordController(): VoiceRecordVm = audioMessageVM

    /* Keyboard state 2: input method showing, 0: everything hidden */
    private val keyboardListener = Action2<Boolean, Int> { imShowing, keyboardSize ->
        messageBar.imShowing = imShowing
        // A showing keyboard always switches the bar to the keyboard state. A hidden keyboard
        // collapses the bar only if it was in the keyboard state, so a panel that replaced the
        // keyboard stays open.
        if (imShowing) {
            messageBar.switchKeyboardState(MaskedPartyMessageBar.STATE_KEYBOARD, keyboardSize)
        } else if (messageBar.keyboardState == MaskedPartyMessageBar.STATE_KEYBOARD) {
            messageBar.switchKeyboardState(MaskedPartyMessageBar.STATE_HIDDEN, keyboardSize)
        }
    }

    /** Inflates the emoji keyboard into the bar's slide-out panel once. */
    fun showEmojiPanel() {
        // Inflated and added to the slide-out panel only once; later calls leave it as it is, and
        // the bar decides what is visible.
        if (emojiPanel == null) {
            val slideOut = messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut) ?: return
            val keyboard = layoutInflater.inflate(R.layout.messages_keyboard, slideOut, false) as Keyboard
            slideOut.addView(keyboard)
            // The keyboard is given an empty sticker bundle list.
            keyboard.setStickerBundles(listOf())
            emojiPanel = keyboard
        }
    }

    /** The list shrank for a panel: keep the newest message in sight. */
    fun onHeightChanged() {
        scrollToBottom()
    }

    /**
     * Does nothing on an empty list; with 5 messages it scrolls to position 4.
     */
    private fun scrollToBottom() {
        val count = msgListAdapter.itemCount
        if (count > 0) {
            msgLayoutManager.scrollToPosition(count - 1)
        }
    }

    /**
     * The input field is cleared right after the text is handed to the view model.
     */
    fun sendText(text: String) {
        viewModel.sendMessage(Message(msgType = Message.MESSAGE_TYPE_TEXT, text = Text(text)))
        messageBar.findViewById<VEditText>(R.id.barCenterText).setText("")
    }

    fun sendImage(file: File) {
        // The image url is the local file's URI, and the text field carries a placeholder.
        viewModel.sendMessage(Message(msgType = Message.MESSAGE_TYPE_IMAGE,
            image = Image(url = Uri.fromFile(file).toString()), text = Text("[图片]")))
    }

    /** A picked image is copied into the cache (the upload reads a file) and sent. */
    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Only the first picked image is used; an empty list returns at once.
        val uri = uriList.firstOrNull() ?: return
        AndroidUtils.runInBackground(Runnable {
            // The timestamp gives each pick its own cache file.
            val file = File(cacheDir, "party_${System.currentTimeMillis()}.jpg")
            // copied is true only when the stream opened and the copy finished. A null stream
            // gives false through the != null check, and a thrown exception gives false.
            val copied = try {
                contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                } != null
            } catch (e: Exception) {
                false
            }
            // Sending and toasts run back on the main thread.
            AndroidUtils.runOnMainThread(Runnable {
                if (copied) sendImage(file) else ToastUtil.showShortToast("图片读取失败")
            })
        })
    }

    /** Left avatar tap: the sender's card, from which a voice call can be requested. */
    fun openMessage(message: RoomMessage.CommonMsgInfo) {
        // The room's user list is preferred over the sender info stored in the message; the latter
        // is used only when the sender is not in the list.
        val user = viewModel.users.firstOrNull { it.userId == message.senderUserInfo.userId }
            ?: message.senderUserInfo
        MaskedPartyProfileDialog(
            this,
            partyId,
            user.userId,
            user.avatar.url,
            user.nickname,
            user.gender == RoomMessage.Gender.male,
            false,
            user.roomUserStatus == RoomMessage.RoomUserStatus.ROOM_USER_NORMAL,
            "from_chat"
        ).show()
    }

    /**
     * OK leads to exitParty; Cancel only closes the dialog.
     */
    private fun confirmExit() {
        AlertDialog.Builder(this)
            .setMessage(R.string.r4dating_party_exit)
            .setPositiveButton(android.R.string.ok) { _, _ -> exitParty() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Leaves the room for good: no more room packets, no notification. */
    private fun exitParty() {
        // The statics are cleared after the room is left, so a later start() without extras
        // finishes at once instead of reopening this room.
        viewModel.leaveRoom()
        currentRoom = null
        currentPartyId = null
        FrontService.stop(this)
        finish()
    }

    override fun onBackPressed() {
        // The first back press closes an open keyboard or panel, passing -1 as the size; only a
        // later press reaches the default back behaviour.
        if (messageBar.keyboardState != MaskedPartyMessageBar.STATE_HIDDEN) {
            messageBar.switchKeyboardState(MaskedPartyMessageBar.STATE_HIDDEN, -1)
            return
        }
        // Back keeps the user in the room; the notification or the party tab lead back.
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The check is needed because onCreate may finish before audioMessageVM is set, and
        // onPause still runs for that instance.
        if (::audioMessageVM.isInitialized) {
            audioMessageVM.stopPlayback()
        }
    }

    override fun onDestroy() {
        active = false
        super.onDestroy()
    }

    override fun pageId(): String = "p_maskchat_chatroom"
}
