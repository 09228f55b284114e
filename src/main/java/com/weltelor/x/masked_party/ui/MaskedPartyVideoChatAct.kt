/*
 * Runs a one-to-one voice and video call between two masked party members over the Agora RTC
 * engine, with a chat list beside it that is fed by a room view model. start opens the screen only
 * when no other call screen is active. onCreate builds the caller or callee layout and asks for
 * the microphone; once it is granted, startCallSession creates the engine, configures video and
 * joins the channel. Join success leads to startRinging, and either the callee's accept or the
 * first decoded remote audio leads to onConnected, which unmutes, swaps layouts and starts the
 * countdown. Timer expiry, peer offline, engine errors, peer signalling, logout and the exit
 * dialog all end in hangUp, which callEnded guards so teardown happens once.
 */
package com.weltelor.x.masked_party.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import rx.functions.Action2
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.data.Image
import com.weltelor.x.data.Text
import com.weltelor.x.dating.floatwindow.FloatWindowManager
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.dating.ui.VoiceCallAct
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.data.CommonMsgDiffCallback
import com.weltelor.x.masked_party.data.VoiceCallData
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.room.PartyMessageViewModel
import com.weltelor.x.masked_party.ui.enter.MaskedPartyProfileDialog
import com.weltelor.x.masked_party.ui.viewbinder.CardImageBinder
import com.weltelor.x.masked_party.ui.viewbinder.CardImageRightBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextLeftBinder
import com.weltelor.x.masked_party.ui.viewbinder.TextRightBinder
import com.weltelor.x.match.MatchSuccessAct
import com.weltelor.x.mediapicker.preview.PreviewOneAct
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.keyboard.Keyboard
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.push.PushNavigator
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.MediaCompressor
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.functions.Action
import java.io.File
import kotlinx.android.synthetic.main.masked_party_video_chat_act.*
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONObject
import widget.OnDispatchTouchEventListener
import widget.VEditText
import app.ui.viewutil.DisplayUtil
import kotlin.math.sqrt

/**
 * The activity is its own click listener, so every control wired in setupCallViews is handled by
 * the when on view id in onClick.
 */
class MaskedPartyVideoChatAct : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until startCallSession runs after the microphone is granted, and is set back to
     * null in leaveChannel, so every engine call goes through ?. and does nothing before the join
     * or after teardown.
     */
    private var rtcEngine: RtcEngine? = null

    /**
     * The call description passed in through start; isCaller decides which layout is shown and
     * which signalling messages this side sends.
     */
    private lateinit var mData: VoiceCallData

    /**
     * Set once in onConnected and read by the exit dialog, the ring timeout and the analytics
     * status ("dating" once connected, else "calling" or "answer").
     */
    private var connected = false

    /**
     * Set at the start of hangUp, so when several end triggers fire (timer, peer offline, a peer
     * message) only the first tears the call down; onDestroy reads it to decide whether chatting
     * still needs clearing.
     */
    private var callEnded = false

    /**
     * Set when PermissionUtils reports that a rationale was shown, for both the microphone and the
     * camera request.
     */
    private var permissionRefused = false

    /**
     * Counts countdown ticks, one per second; hangUp compares matchingSeconds - elapsedSeconds
     * with 3, so with the default 300, 297 or more ticks lead to a forced match instead of a plain
     * finish.
     */
    private var elapsedSeconds = 0

    /**
     * The sticker keyboard, null until showEmojiPanel inflates it into the message bar.
     */
    var keyboard: Keyboard? = null

    /**
     * Assigned in setupMessageBarLayout; the keyboard listener, the touch listener, the send path
     * and onBackPressed all switch its state.
     */
    lateinit var messageBar: MaskedPartyVideoChatMessageBar

    /**
     * Guards enableLocalVideo so the local renderer view is added to local_video_container only
     * once.
     */
    private var localVideoEnabled = false

    /**
     * Created in startCountDown after connection, and cancelled in both hangUp and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * True until the first non-empty message batch arrives, which jumps straight to the end; later
     * batches scroll only when the user is already near the bottom.
     */
    private var needScrollToBottom: Boolean = true;

    /**
     * From the remote masked party config, in seconds.
     */
    private val matchingSeconds = ConfigRepository.getInstance().getConfig()?.maskedPartyConfig?.setMatchingSeconds
            ?: 300

    companion object {
        const val TAG = "MaskedPartyVideoChatAct"

        private const val EXTRA_DATA = "${TAG}.data"

        /**
         * Kept in the companion so it is shared by the process rather than by one instance; other
         * screens read it through isActive.
         */
        private var chatting = false

        fun isActive() = chatting

        private val RECORD_AUDIO_PERMISSIONS = arrayOf(
                Manifest.permission.RECORD_AUDIO)

        private val CAMERA_PERMISSIONS = arrayOf(
                Manifest.permission.CAMERA)

        /**
         * Refuses to open while VideoChatActivity is alive or VoiceCallAct is in a call, and shows
         * a toast instead; otherwise it passes data as the EXTRA_DATA parcelable.
         */
        fun start(act: BaseActivity, data: VoiceCallData) {
            if (!VideoChatActivity.isAlive() && !VoiceCallAct.isInCall()) {
                act.startActivity(Intent(act, MaskedPartyVideoChatAct::class.java).apply {
                    putExtra(EXTRA_DATA, data)
                })
            } else {
                ToastUtil.showShortToast(App.me.getString(R.string.tip_videochat_is_calling))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before any other setup so isActive() reports true at once. It is cleared
        // in hangUp, or in onDestroy when the screen closes without one.
        chatting = true
        super.onCreate(savedInstanceState)

        // When the extra is missing, onCreate stops here, after super, with no views, no
        // permission request and no observers.
        mData = intent.getParcelableExtra(EXTRA_DATA) ?: return

        // The layout is inflated without a parent and handed, along with the wrapper and
        // keyboardListener, to setUpKeyboardDetectorLayout; the wrapper, not contentView, becomes
        // the activity content.
        val contentView = layoutInflater.inflate(R.layout.masked_party_video_chat_act, null, false)
        val wrapper = FrameLayout(this).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }

        setUpKeyboardDetectorLayout(contentView, wrapper, keyboardListener, true)
        setContentView(wrapper)

        // The view model, the message bar and the adapter are all set up before
        // observeRoomIfCallee, because observeMessages uses all three.
        initViewModel()
        setupCallViews()

        setupMessageList()
        observeRoomIfCallee()

        // Keeps the screen on for as long as the call screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The microphone gates the whole session. On grant the RTC session starts; on refusal a
        // callee first sends a reject and then calls hangUp(true) so no finish message follows,
        // while a caller calls hangUp(false) and sends a finish.
        PermissionUtils.requestPermissions(this, RECORD_AUDIO_PERMISSIONS, object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) {
                    startCallSession()
                } else {
                    if (!mData.isCaller) {
                        MaskedPartyRepo.sendConnectVoiceReject(mData.userId, mData.roomId, mData.token, mData.channelName)
                    }
                    hangUp(!mData.isCaller)
                }
            }

            override fun onRationaleShown() {
                permissionRefused = true
            }
        }, false, false)

        observeForceExit()
        // Peer signalling, acks and system packets are observed with this activity as lifecycle
        // owner, so they stop when it is destroyed.
        observeChanges()
        initTouchListener()
        // The peer's uid goes into the page extras used by the statistics page helper.
        pageHelper.setPageExtras(JSONObject().apply { put("other_uid", mData.userId.toString()) })
    }

    @SuppressLint("SetTextI18n")
    private fun setupCallViews() {
        this.setupMessageBarLayout()
        this.other_name.text = mData.nickName
        XApp.imageLoader.loadBlurred(other_image, ImageUrls.withSizeEighth(mData.avatarUrl), 3, 50)
        // The caller sees the chatting layout at once, with the waiting and calling tips and the
        // action row hidden until onConnected. The callee sees the invitation layout with the
        // accept button, and onConnected later loads the same blurred backgrounds for the callee.
        if (mData.isCaller) {
            XApp.imageLoader.loadBlurred(bg_img_other, ImageUrls.withSizeHalf(mData.avatarUrl), 3, 50)
            XApp.imageLoader.loadBlurred(bg_img_me, UserUtils.avatarUrl(UserRepository.getCurrentUser())?.let { ImageUrls.withSizeHalf(it) }, 3, 50)
            layout_chatting.visibility = View.VISIBLE
            layout_callee.visibility = View.GONE
            other_coming_tip.visibility = View.VISIBLE
            // The pronoun in the waiting tip is chosen from the peer's isMale.
            val peerSexText = if (mData.isMale) "他" else "她"
            other_coming_tip.text = "请等待${peerSexText}的加入..."
            layout_action_chatting.visibility = View.GONE
            calling_tip.visibility = View.VISIBLE
            EventTracker.sendModuleView(this.pageId(), "e_maskchat_chatroom_calling", arrayMapOf(Pair("other_uid", mData.userId.toString())))
        } else {
            XApp.imageLoader.loadBlurred(other_image_layout_callee, ImageUrls.withSizeHalf(mData.avatarUrl), 3, 50)
            layout_callee.visibility = View.VISIBLE
            layout_callee.setOnClickListener(this)
            layout_chatting.visibility = View.GONE
            iv_accept_voice.setOnClickListener(this)
            tv_accept_voice.text = "${mData.nickName}邀请你连麦聊天..."
            EventTracker.sendModuleView(this.pageId(), "e_maskchat_chatroom_answer", arrayMapOf(Pair("other_uid", mData.userId.toString())))
        }

        switch_mute.setOnClickListener(this)
        switch_speaker.setOnClickListener(this)
        switch_video.setOnClickListener(this)
        iv_finish.setOnClickListener(this)
        layout_other_info.setOnClickListener(this)

        // All three switches start disabled: mute is enabled in onConnected, speaker and video in
        // startRinging. Speaker starts selected to match setEnableSpeakerphone(true) in
        // initRtcEngine. Mute starts unselected because the engine keeps local audio muted only
        // until onConnected.
        switch_mute.isEnabled = false
        switch_mute.isSelected = false
        switch_speaker.isEnabled = false
        switch_speaker.isSelected = true
        switch_video.isEnabled = false
        switch_video.isSelected = false
        //接通前禁止列表上下滑动
        messageBar.setIsInterceptEvent(true)
    }

    /**
     * Assigned in setupMessageList; observeMessages, isNearBottom and the scroll helpers all read
     * it, so they must not run before that.
     */
    private lateinit var msgListAdapter: MultiTypeAdapter

    private lateinit var msgLayoutManager: LinearLayoutManager

    private fun setupMessageList() {
        msgLayoutManager = LinearLayoutManager(this)
        messageList.layoutManager = msgLayoutManager
        // With no item animator, diff updates are drawn immediately rather than animated.
        messageList.itemAnimator = null
        /* Set Adapter & LayoutManager */
        msgListAdapter = MultiTypeAdapter()
        // One item class is registered with four binders, and for each item withClassLinker
        // returns the binder class produced by MaskedPartyVideoChatActBinderLinker; the cast
        // widens the array to the generic binder type that register expects.
        msgListAdapter.register(RoomMessage.CommonMsgInfo::class.java)
                .to(*arrayOf(TextLeftBinder(this), TextRightBinder(this), CardImageBinder(this), CardImageRightBinder(this)) as Array<ItemViewBinder<RoomMessage.CommonMsgInfo, *>>)
                .withClassLinker { index, item -> MaskedPartyVideoChatActBinderLinker(index, item).java as Class<out ItemViewBinder<RoomMessage.CommonMsgInfo, *>> }
        messageList.adapter = msgListAdapter
    }

    /**
     * Only the callee knows the room id from the start, through mData; the caller learns it later
     * from the request ack in observeChanges. A null id is passed on as an empty string.
     */
    private fun observeRoomIfCallee() {
        if (!mData.isCaller) {
            viewModel.roomId = mData.roomId
            observeMessages(viewModel.roomId ?: "")
        }
    }

    /**
     * Null or empty batches are ignored. The adapter gets the new list before the diff is
     * dispatched, so itemCount already reflects the new size. Example: 10 old and 12 new messages
     * give newItemCount 2, and isNearBottom then needs the last visible position to be at least 12
     * - 2 - 1 = 9.
     */
    private fun observeMessages(roomId: String) {
        viewModel.observeMessages(roomId)
                .observe(this, Observer { messages ->
                    if (messages != null && messages.isNotEmpty()) {
                        val oldList = viewModel.messages
                        viewModel.messages = messages
                        msgListAdapter.items = viewModel.messages
                        // The true argument makes DiffUtil also detect moved items.
                        val result = DiffUtil.calculateDiff(CommonMsgDiffCallback(viewModel.messages, oldList), true)
                        result.dispatchUpdatesTo(msgListAdapter)
                        if (needScrollToBottom) {
                            scrollToBottom()
                            needScrollToBottom = false
                        } else {
                            val newItemCount = viewModel.messages.size - oldList.size
                            if (isNearBottom(newItemCount) || oldList.isEmpty()) {
                                scheduleScrollToBottomTask()
                            }
                        }
                    }
                })
    }

    /**
     * Assigned first in onCreate through initViewModel; roomId and messages live here, and hangUp
     * reads roomId for exitRoom.
     */
    private lateinit var viewModel: PartyMessageViewModel

    private fun initViewModel() {
        viewModel = getViewModel(PartyMessageViewModel::class.java)
    }

    /**
     * A single runnable instance, so cancelScheduledRunnable can remove a pending post before
     * reposting it.
     */
    private var scrollToBottomRunnable: Runnable? = Runnable { scrollToBottom() }

    /**
     * Each call cancels any pending scroll before posting a new one, so a burst of batches within
     * 50 ms ends in a single scroll.
     */
    private fun scheduleScrollToBottomTask() {
        cancelScheduledRunnable(scrollToBottomRunnable)
        AndroidUtils.runOnMainThreadDelayed(scrollToBottomRunnable, 50L)
    }

    private fun cancelScheduledRunnable(runnable: Runnable?) {
        runnable?.let {
            AndroidUtils.cancelMainThreadTask(it)
        }
    }

    /* Check If Message View Is Scrolling To Bottom */
    private fun isNearBottom(newItemCount: Int): Boolean {
        // True only when items were added, the list has children, the last visible position is at
        // or past the item that was last before the insert, and the last child's bottom is not
        // beyond the list's bottom.
        return newItemCount != 0 && messageList.childCount != 0 && msgLayoutManager.findLastVisibleItemPosition() >= msgListAdapter.itemCount - newItemCount - 1 && messageList.getChildAt(messageList.childCount - 1).bottom <= messageList.bottom
    }

    /* Keyboard state 2: input method showing, 0: everything hidden */
    private val keyboardListener = Action2<Boolean, Int> { imShowing, keyboardSize ->
        messageBar.imShowing = imShowing
        // Showing the input method moves the bar to STATE_INPUT with the reported size. Hiding it
        // collapses the bar only from STATE_INPUT, so a bar in any other non-hidden state stays as
        // it is.
        if (imShowing) {
            messageBar.switchKeyboardState(MaskedPartyVideoChatMessageBar.STATE_INPUT, keyboardSize)
        } else {
            if (messageBar.keyboardState == MaskedPartyVideoChatMessageBar.STATE_INPUT)
                messageBar.switchKeyboardState(MaskedPartyVideoChatMessageBar.STATE_HIDDEN, keyboardSize)
        }
    }

    /**
     * A drag of more than 4 dp from ACTION_DOWN collapses an open message bar. Example: a move of
     * 3 px in x and 3 px in y is about 4.24 px, which is below dpToPx(4f) on a density of 2 (8
     * px), so nothing happens. Returning false lets the list still receive the touch.
     */
    private fun initTouchListener() {
        list_child.setOnDispatchTouchEventListener(object : OnDispatchTouchEventListener {

            var downPoint: PointF? = null

            override fun onDispatchTouchEvent(event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downPoint = PointF(event.x, event.y)
                } else if (downPoint != null && event.action != MotionEvent.ACTION_CANCEL) {
                    val rectF = RectF(downPoint!!.x, downPoint!!.y, event.x, event.y)
                    if (sqrt((rectF.width() * rectF.width() + rectF.height() * rectF.height()).toDouble()) > DisplayUtil.dpToPx(4f) && messageBar.keyboardState != MaskedPartyVideoChatMessageBar.STATE_HIDDEN) {
                        messageBar.switchKeyboardState(MaskedPartyVideoChatMessageBar.STATE_HIDDEN, -1)
                    }
                }
                return false
            }
        })

    }

    /**
     * maxHeight is the larger of the stored keyboard height and the pref default. The slide-out
     * panel gets that height, and a negative bottom margin of the same size places it below the
     * parent's bottom edge while the bar is at rest.
     */
    private fun setupMessageBarLayout() {
        messageBar = findViewById(R.id.messageBar)
        val maxHeight = Math.max(BaseActivity.keyboardHeightPref.get()!!.toInt(), BaseActivity.keyboardHeightPref.defaultValue().toInt())
        messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut)
                ?.let {
                    val param = it.layoutParams
                    param?.let {
                        it.height = maxHeight
                    }
                }
        val layoutParams = messageBar.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = -maxHeight
    }


    /* Inflates the sticker keyboard into the message bar's slide-out panel once */
    fun showEmojiPanel() {
        // The null check makes repeated calls do nothing; the keyboard is inflated without
        // attaching (false) and then added once, and it starts with an empty sticker bundle list.
        if (keyboard == null && messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut) != null) {
            keyboard = layoutInflater.inflate(R.layout.messages_keyboard, messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut),
                    false) as Keyboard
            messageBar.findViewById<FrameLayout>(R.id.hiddenSlideOut)?.addView(keyboard)
            keyboard?.setStickerBundles(listOf())
        }
    }

    /**
     * An empty adapter returns early, so position -1 is never requested; scrollToPosition jumps at
     * once and smoothScrollToPosition then targets the same last index.
     */
    fun scrollToBottom() {
        if (msgListAdapter.itemCount == 0) {
            return
        }
        msgLayoutManager.scrollToPosition(msgListAdapter.itemCount - 1)
        messageList.smoothScrollToPosition(msgListAdapter.itemCount - 1)
    }


    /**
     * The input field is cleared right away, even when the send itself is delayed by 200 ms.
     */
    fun sendText(text: String) {
        scrollAndAddMessage(Message(msgType = "text", text = Text(text)))
        messageBar.findViewById<VEditText>(R.id.barCenterText).setText("")
    }

    /* Add message to list only when RecyclerView to scroll to last position  */
    private fun scrollAndAddMessage(message: Message) {
        if (messageBar.keyboardState != MaskedPartyVideoChatMessageBar.STATE_HIDDEN) {
            /* Hide keyboard before sending */
            messageBar.switchKeyboardState(MaskedPartyVideoChatMessageBar.STATE_HIDDEN, -1)
        }
        // When the last item is not fully visible, the list is moved and this runs 200 ms later. It
        // repeats the same check, and if the check still fails it sends under runIfAlive and follows
        // with scrollToBottom.
        val add = Runnable {
            if (msgLayoutManager.findLastCompletelyVisibleItemPosition() == msgListAdapter.itemCount - 1)
                sendToPeer(message)
            else
                runIfAlive {
                    sendToPeer(message)
                    scrollToBottom()
                }
        }
        // Example: with 20 items and position 19 fully visible, the message is sent at once; with
        // only position 17 fully visible, the list smooth-scrolls to 19 and the check runs again
        // after 200 ms.
        if (msgLayoutManager.findLastCompletelyVisibleItemPosition() == msgListAdapter.itemCount - 1) {
            add.run()
        } else {
            messageList.smoothScrollToPosition(msgListAdapter.itemCount - 1)
            messageList.postDelayed(add, 200)
        }
    }

    /* Send message to the peer through the room */
    private fun sendToPeer(message: Message) {
        // The receiver is always the call peer from mData, whatever the message type.
        message.receiverID = mData.userId
        viewModel.sendMessage(message)
    }

    fun sendImage(file: File) {
        // The local file URI string is used as the image url, and a fixed text placeholder goes
        // along as the message text.
        val uri = Uri.fromFile(file)
        scrollAndAddMessage(Message(msgType = "image", image = Image(url = uri.toString()), text = Text("[图片]")))
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Only the first selected URI is previewed, under request code 0, which onActivityResult
        // matches.
        startActivityForResult(PreviewOneAct.createIntent(this, uriList[0]), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the preview reopens the media picker. On OK, the "URI" extra is compressed
        // and only the first resulting file is sent; an empty result sends nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_CANCELED) {
                startMediaPicker()
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                val uris = data.getParcelableExtra<Uri?>("URI")
                if (uris != null) {
                    MediaCompressor.create().load(arrayListOf(uris)).start(object : MediaCompressor.FileListCallback {
                        override fun onFilesReady(list: List<File>) {
                            if (list.isNotEmpty()) {
                                sendImage(list[0])
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * The engine must exist before the encoder can be configured and the channel joined; join
     * success then reaches startRinging through the event handler.
     */
    private fun startCallSession() {
        initRtcEngine()
        setupVideoEncoder()
        joinChannel()
    }

    private fun initRtcEngine() {
        // The Agora app id resource is chosen by whether the online host is configured.
        val appId = if (EnvironmentConfig.isOnlineHost()) getString(R.string.agora_app_id_online)
        else getString(R.string.agora_app_id)
        try {
            rtcEngine = RtcEngine.create(baseContext, appId, rtcEventHandler)
        } catch (e: Exception) {
            // A failed engine creation is rethrown with the stack trace in its message, so the
            // screen does not go on without an engine.
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e))
        }
        // Broadcaster role in a live-broadcast profile, local audio muted until onConnected,
        // speakerphone on to match switch_speaker, and volume reports every 500 ms that drive
        // onAudioVolumeIndication.
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        rtcEngine?.muteLocalAudioStream(true)
        rtcEngine?.setEnableSpeakerphone(true)
        rtcEngine?.enableAudioVolumeIndication(500, 3, true)
    }

    private fun joinChannel() {
        // The local uid is the current account id as Int, the same uid that setupLocalVideo uses.
        val errNum = rtcEngine?.joinChannel(mData.token, mData.channelName,
                "Extra Optional Data", AccountRepository.getUserId().toInt())
        // Any non-zero result hangs up; with no engine, errNum is null, which also differs from 0.
        if (errNum != 0) {
            hangUp()
        }
    }

    /**
     * Teardown order: flags, ringtone, channel (which destroys the engine), room exit, timer, then
     * signalling and finish. Example with the default 300: a timer end at about 300 ticks leaves 0
     * ≤ 3 and goes to the forced match; leaving at 120 leaves 180 and sends a finish unless
     * rejectSent is true.
     */
    @SuppressLint("CheckResult")
    private fun hangUp(rejectSent: Boolean = false) {

        if (callEnded) {
            return
        }

        callEnded = true

        chatting = false

        rtcEngine?.stopAudioMixing()

        leaveChannel()

        MaskedPartyRepo.exitRoom(viewModel.roomId ?: "")

        countDownTimer?.cancel()

        // With 3 or fewer seconds left, setMatching runs first; only on success are the finish
        // message sent, matches refreshed and MatchSuccessAct opened, and errors are swallowed.
        if (matchingSeconds - elapsedSeconds <= 3) {
            // 强制匹配
            MaskedPartyRepo.setMatching(mData.userId)
                    .compose(RxUtils.ioMainTransformer())
                    .subscribe({ _: NoBodyEntity ->
                        MaskedPartyRepo.sendConnectVoiceFinish(mData.userId, mData.roomId, mData.token, mData.channelName)
                        MessagesRepository.getInstance().refreshMatchesAsync()
                        startActivity(MatchSuccessAct.createIntent(this, mData.userId, 10))
                    }, { _: Throwable -> })
        } else {
            // True when the callee leaves before answering, from the exit dialog or a refused
            // permission. A reject was already sent there, so no finish message follows.
            if (!rejectSent) {
                MaskedPartyRepo.sendConnectVoiceFinish(mData.userId, mData.roomId, mData.token, mData.channelName)
            }
        }

        // finish is called right away; the matching request completes on its own through the
        // subscription.
        finish()
    }

    /**
     * The engine is left, the shared RtcEngine instance is destroyed and the field is nulled, so a
     * second call, for example from onDestroy after hangUp, does nothing.
     */
    private fun leaveChannel() {
        rtcEngine?.apply {
            leaveChannel()
            RtcEngine.destroy()
            rtcEngine = null
        }
    }

    private fun observeForceExit() {
        // A logout while the screen is open ends the call; the subscription goes through
        // addDisposable.
        addDisposable(AccountRepository.observeUserLogout().subscribe { hangUp() })
    }

    /**
     * Reached either from the callee's accept click or from the first decoded remote audio on
     * either side. The connected check turns the second arrival into a no-op, and the callEnded
     * check keeps a late callback from reviving a call that has ended.
     */
    private fun onConnected() {

        if (connected) {
            return
        }

        if (callEnded) {
            return
        }

        connected = true
        //接通后可以列表上下滑动
        messageBar.setIsInterceptEvent(false)

        // Local audio is muted from engine creation until here, so nothing the user says while
        // ringing is sent.
        rtcEngine?.muteLocalAudioStream(false)

        if (mData.isCaller) {
            other_coming_tip.visibility = View.GONE
            calling_tip.visibility = View.GONE
            layout_action_chatting.visibility = View.VISIBLE
        } else {
            XApp.imageLoader.loadBlurred(bg_img_other, ImageUrls.withSizeHalf(mData.avatarUrl), 3, 50)
            XApp.imageLoader.loadBlurred(bg_img_me, UserUtils.avatarUrl(UserRepository.getCurrentUser())?.let { ImageUrls.withSizeHalf(it) }, 3, 50)
            layout_chatting.visibility = View.VISIBLE
            layout_callee.visibility = View.GONE
            other_coming_tip.visibility = View.GONE
            calling_tip.visibility = View.GONE
            layout_action_chatting.visibility = View.VISIBLE
        }

        // Clears pending push notifications once the call is up.
        PushNavigator.clearNotifications()

        // Stop the ringing tone if still playing
        rtcEngine?.stopAudioMixing()

        switch_mute.isEnabled = true

        startCountDown()
        // The remote renderer is bound to the peer's userId as Int and starts hidden until a
        // remote video state change shows it.
        setupRemoteVideo(mData.userId.toInt(), remote_video_container)
        EventTracker.sendModuleView(this.pageId(), "e_maskchat_chatroom_dating", arrayMapOf(Pair("other_uid", mData.userId.toString())))
    }

    /**
     * With the default 300 s, totalMillis is 300000 and ticks arrive each second; onFinish ends
     * the call through hangUp, which then takes the forced-match branch.
     */
    private fun startCountDown() {
        val totalMillis = matchingSeconds * 1000L

        countDownTimer = object : CountDownTimer(totalMillis, 1000L) {
            override fun onFinish() {
                hangUp()
            }

            override fun onTick(millisUntilFinished: Long) {
                ++elapsedSeconds
                // Example: 125000 ms left gives minutes 2 and seconds 5, shown as "02:05". The
                // one-minute toast fires only on a tick whose remaining time works out to exactly
                // 01:00.
                val minutes = millisUntilFinished / 60000
                val seconds = (millisUntilFinished / 1000) % 60
                val minutesText = if (minutes < 10) "0$minutes" else minutes.toString()
                val secondsText = if (seconds < 10) "0$seconds" else seconds.toString()
                text_time.text = "倒计时后解锁全部资料：$minutesText:$secondsText"
                if (minutes == 1L && seconds == 0L) ToastUtil.showShortToast("视频还有一分钟即将结束")
            }
        }.apply { start() }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_finish -> {
                val hashMap = ArrayMap<String, Any>()
                // The status is "dating" once connected, otherwise "calling" for the caller and
                // "answer" for the callee; showExitDialog and the profile branch use the same
                // rule.
                hashMap["maskchat_chatroom_date_status"] = if (connected) "dating" else if (mData.isCaller) "calling" else "answer"
                hashMap["maskchat_chatroom_dating_time"] = elapsedSeconds
                hashMap["other_uid"] = mData.userId.toString()
                EventTracker.sendModuleClick(this.pageId(), "e_maskchat_chatroom_date_exit", hashMap)
                showExitDialog()
            }
            R.id.iv_accept_voice -> {
                // Accepting sends the accept message and connects locally at once, without waiting
                // for remote audio; the later onFirstRemoteAudioDecoded is then a no-op.
                MaskedPartyRepo.sendConnectVoiceAccept(mData.userId, mData.roomId, mData.token, mData.channelName)
                onConnected()
                EventTracker.sendModuleClick(this.pageId(), "e_maskchat_chatroom_answer_confirm", arrayMapOf(Pair("other_uid", mData.userId.toString())))
            }
            R.id.layout_other_info, R.id.layout_callee -> {
                MaskedPartyProfileDialog(this@MaskedPartyVideoChatAct, mData.partyId, mData.userId, ImageUrls.withSizeEighth(mData.avatarUrl), mData.nickName, mData.isMale, true, false, "from_user_list").show()
                val hashMap = ArrayMap<String, Any>()
                hashMap["maskchat_chatroom_date_status"] = if (connected) "dating" else if (mData.isCaller) "calling" else "answer"
                hashMap["other_uid"] = mData.userId.toString()
                EventTracker.sendModuleClick(this.pageId(), "e_maskchat_chatroom_answer_profile", hashMap)
            }
            R.id.switch_mute -> onSwitchMuteClicked()
            R.id.switch_speaker -> onSwitchSpeakerClicked()
            R.id.switch_video -> onSwitchVideoClicked()
        }
    }

    private fun onSwitchMuteClicked() {
        // Selected means muted; the engine follows isSelected after the toggle, and muting hides
        // the user's own speaking indicator straight away.
        if (switch_mute.isSelected) {
            switch_mute.isSelected = false
            switch_mute.setImageResource(R.drawable.icon_mute_close)
        } else {
            switch_mute.isSelected = true
            switch_mute.setImageResource(R.drawable.icon_mute_open)
            microPhone_me.visibility = View.INVISIBLE
        }
        rtcEngine?.muteLocalAudioStream(switch_mute.isSelected)
    }

    private fun onSwitchSpeakerClicked() {
        // Selected means the speakerphone is on, which matches the default set in initRtcEngine.
        if (switch_speaker.isSelected) {
            switch_speaker.isSelected = false
            switch_speaker.setImageResource(R.drawable.icon_speaker_close)
        } else {
            switch_speaker.isSelected = true
            switch_speaker.setImageResource(R.drawable.icon_speaker_open)
        }

        rtcEngine?.setEnableSpeakerphone(switch_speaker.isSelected)
    }

    private fun enableLocalVideo() {
        // On the first camera grant this enables video and adds the local renderer at index 1;
        // later toggles only mute or unmute the stream.
        if (!localVideoEnabled) {
            rtcEngine?.enableVideo()
            setupLocalVideo(local_video_container)
            localVideoEnabled = true
        }
    }

    private fun onSwitchVideoClicked() {
        // The toggle happens only when the camera is granted: the renderer at child index 1 is
        // shown or hidden, and the local stream is muted while unselected. The click event is
        // logged right after the request, whatever the permission outcome.
        PermissionUtils.requestPermissions(this, CAMERA_PERMISSIONS, object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) {
                    enableLocalVideo()
                    if (switch_video.isSelected) {
                        switch_video.isSelected = false
                        switch_video.setImageResource(R.drawable.icon_video_close)
                    } else {
                        switch_video.isSelected = true
                        switch_video.setImageResource(R.drawable.icon_video_open)
                    }
                    local_video_container.getChildAt(1)?.let {
                        it.visibility = if (switch_video.isSelected) View.VISIBLE else View.GONE
                    }
                    rtcEngine?.muteLocalVideoStream(!switch_video.isSelected)
                }
            }

            override fun onRationaleShown() {
                permissionRefused = true
            }
        }, false, false)
        EventTracker.sendModuleClick(this.pageId(), "e_maskchat_chatroom_dating_video")
    }

    /**
     * Agora delivers these callbacks off the main thread, so each one that touches views or call
     * state goes through runIfAlive.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {

        override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
            // The first decoded audio from the peer counts as the call being connected, for both
            // roles.
            runIfAlive {
                onConnected()
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            runIfAlive {
                // The "other left" toast is skipped when 3 or fewer seconds remain or the call has
                // already ended, so an ending near the timer shows no such message.
                if (matchingSeconds - elapsedSeconds > 3 && !callEnded) {
                    ToastUtil.showShortToast(getString(R.string.text_other_exit))
                }
                hangUp()
            }
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            runIfAlive {
                // Only a mute hides the peer's indicator; it reappears through volume reports.
                if (muted) {
                    microPhone_other.visibility = View.INVISIBLE
                }
            }
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            runIfAlive {
                // Joining the channel is what starts ringing and enables the speaker and video
                // switches.
                startRinging()
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
        }

        override fun onError(err: Int) {
            super.onError(err)
            runIfAlive {
                // Any engine error ends the call before the failure toast is shown.
                hangUp()
                ToastUtil.showShortToast("连麦失败，请重连")
            }
        }

        override fun onConnectionLost() {
            runIfAlive { }
        }

        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        }

        /** Hides the remote video view when its stream stops and shows it when the stream starts or decodes. */
        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            runIfAlive {
                if (state == Constants.REMOTE_VIDEO_STATE_STOPPED) {
                    updateRemoteVideo(uid, true)
                } else if (state == Constants.REMOTE_VIDEO_STATE_STARTING || state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                    updateRemoteVideo(uid, false)
                }
            }
        }

        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>, totalVolume: Int) {
            runIfAlive {
                speakers.forEach {
                    // uid 0 is the local user in Agora volume reports. A volume of 10 or more
                    // shows the matching indicator, and while muted the user's own indicator stays
                    // hidden whatever the level.
                    if (it.uid == 0) {
                        if (switch_mute.isSelected) {
                            microPhone_me.visibility = View.INVISIBLE
                        } else {
                            if (it.volume >= 10) {
                                microPhone_me.visibility = View.VISIBLE
                            } else {
                                microPhone_me.visibility = View.INVISIBLE
                            }
                        }
                    } else {
                        if (it.volume >= 10) {
                            microPhone_other.visibility = View.VISIBLE
                        } else {
                            microPhone_other.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun startRinging() {
        // Only the caller sends the connect request and arms the unanswered timeout, taken from
        // config with a default of 120 s, so 120000 ms. When it fires and nothing has connected, a
        // toast is shown and the call hangs up.
        if (mData.isCaller) {
            MaskedPartyRepo.sendConnectVoiceRequest(mData.userId, mData.token, mData.channelName)
            val timeoutAction = Action {
                if (!connected) {
                    ToastUtil.showShortToast("对方超时未接听,请稍后再试")
                    hangUp()
                }
            }
            runDelayed(timeoutAction,
                    (ConfigRepository.getInstance().getConfig()?.maskedPartyConfig?.videoRequestMaxSeconds
                            ?: 120) * 1000L)
        }
        // Both roles loop the ringtone locally (loopback true, cycle -1) until stopAudioMixing in
        // onConnected or hangUp.
        rtcEngine?.startAudioMixing("/assets/mp3/ring.mp3", true, false, -1)
        switch_speaker.isEnabled = true
        switch_video.isEnabled = true
    }

    /**
     * The exit dialog is tracked as its own statistics page with the current status as extras, and
     * dismissing it clears that page info.
     */
    private fun showExitDialog() {
        val helper = EventTracker.createPageHelper("p_maskchat_chatroom_date_exit_popup", "showExitDialog")
        val builder = AlertDialog
                .Builder(this)
                .setMessage(getString(R.string.text_exit_masked_video))
                .setCancelable(true)
                .setNegativeButton("留下") { dialog, which -> dialog.dismiss() }
                .setPositiveButton("确认退出") { dialog, which ->
                    EventTracker.sendModuleClick("p_maskchat_chatroom_date_exit_popup", "e_maskchat_chatroom_exit_confirm", arrayMapOf(Pair("maskchat_chatroom_date_status", if (connected) "dating" else if (mData.isCaller) "calling" else "answer")))
                    // A callee who has not connected yet sends a reject and passes rejectSent so
                    // hangUp skips the finish message; every other case hangs up normally.
                    if (!mData.isCaller && !connected) {
                        MaskedPartyRepo.sendConnectVoiceReject(mData.userId, mData.roomId, mData.token, mData.channelName)
                        hangUp(true)
                    } else {
                        hangUp()
                    }
                }
        val exitDialog = builder.create()
        exitDialog.run {
            setCanceledOnTouchOutside(true)
        }

        helper.setPageExtras(JSONObject().apply { put("maskchat_chatroom_date_status", if (connected) "dating" else if (mData.isCaller) "calling" else "answer") })
        exitDialog.setOnDismissListener { onExitDialogDismissed(helper) }

        exitDialog.show()
        EventTracker.startPage(helper)
    }


    private fun observeChanges() {

        // Only messages about this call's peer (first == mData.userId) count; reject and busy end
        // the call with their toasts, and finish follows the same 3-second toast rule as
        // onUserOffline.
        MaskedPartyRepo.observeConnectVoice().observe(
                this,
                Observer<Pair<Long, RoomMessage.ConnectVoiceInfo>> { userConnectVoicePair ->
                    if (userConnectVoicePair.first == mData.userId) {
                        userConnectVoicePair.second.connectVoiceStatus?.let {
                            when (it) {
                                RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_REJECT -> {
                                    ToastUtil.showShortToast(getString(R.string.text_other_reject))
                                    hangUp()
                                }
                                RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_BUSY -> {
                                    ToastUtil.showShortToast(getString(R.string.text_other_busy))
                                    hangUp()
                                }
                                RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_FINISH -> {
                                    if (matchingSeconds - elapsedSeconds > 3 && !callEnded) {
                                        ToastUtil.showShortToast(getString(R.string.text_other_exit))
                                    }
                                    hangUp()
                                }
                                else -> {
                                }
                            }
                        }
                    }
                })

        /*
        *   监听其他用户的消息
        * */
        MaskedPartyRepo.observeAck().observe(
                this,
                Observer<MaskedPartyRepo.Ack> { ack ->
                    if (ack.type == RoomMessage.PacketTypeEnum.PACKET_TYPE_CONNECT_VOICE.ordinal) {
                        // The caller learns the peer's room from the ack of its own connect
                        // request and only then starts observing the room messages.
                        if (ack.voiceInfo?.connectVoiceStatus == RoomMessage.ConnectVoiceStatus.CONNECT_VOICE_REQUEST
                                && mData.isCaller) {
                            viewModel.roomId = ack.voiceInfo?.peerRoomId
                            observeMessages(viewModel.roomId ?: "")
                        }
                    }
                })
        /* 接收系统推送的消息 */
        MaskedPartyRepo.observeSystemPacket().observe(
                this,
                Observer<RoomMessage.SystemPacket> {
                    // && binds tighter than ||, so USER_NOT_IN_ROOM ends the call only when it is
                    // about this peer, while YOU_STATE_NOT_NORMAL and OTHER_STATE_NOT_NORMAL end
                    // it whatever userId they carry.
                    if (it.userId == mData.userId && it.systemType == RoomMessage.SystemPacketType.USER_NOT_IN_ROOM
                            || it.systemType == RoomMessage.SystemPacketType.YOU_STATE_NOT_NORMAL
                            || it.systemType == RoomMessage.SystemPacketType.OTHER_STATE_NOT_NORMAL) {
                        it.msg?.let { msg -> ToastUtil.showShortToast(msg) }
                        hangUp()
                    }
                })
    }

    // VIDEO

    private fun setupVideoEncoder() {
        // Encodes 180x180 at 15 fps, with a bitrate in Kbps from getVideoConfig, in fixed
        // portrait; video is enabled but the local stream stays muted until the user turns the
        // camera on.
        val param = getVideoConfig()
        rtcEngine?.setVideoEncoderConfiguration(
                VideoEncoderConfiguration(
                        param.first,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        param.second,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT))
        rtcEngine?.enableVideo()
        rtcEngine?.muteLocalVideoStream(true)
    }

    private fun setupLocalVideo(container: FrameLayout) {
        val renderView = RtcEngine.CreateRendererView(baseContext)
        // Index 1 assumes the container already holds a child at index 0; onSwitchVideoClicked
        // later finds the renderer at that index.
        container.addView(renderView, 1)
        rtcEngine?.setupLocalVideo(VideoCanvas(renderView, VideoCanvas.RENDER_MODE_HIDDEN, AccountRepository.getUserId().toInt()))

    }

    private fun setupRemoteVideo(uid: Int, container: FrameLayout) {
        val surfaceView = RtcEngine.CreateRendererView(baseContext)
        // Index 2 assumes two existing children; the uid tag and GONE state are what
        // updateRemoteVideo checks and changes.
        container.addView(surfaceView, 2)
        rtcEngine?.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
        surfaceView.setTag(uid)
        surfaceView.visibility = View.GONE
    }

    private fun getVideoConfig(): android.util.Pair<VideoEncoderConfiguration.VideoDimensions, Int> {
        // 180x180 dimensions paired with a bitrate of 200.
        return android.util.Pair(VideoEncoderConfiguration.VD_180x180, 200)
    }

    private fun updateRemoteVideo(uid: Int,
                                  disabled: Boolean) {
        // Before onConnected there is no child at index 2, so nothing changes; visibility is set
        // only when it differs and the view's uid tag matches the reporting uid.
        val remoteView = remote_video_container.getChildAt(2)
        if (remoteView != null) {
            val visibility = if (disabled) View.GONE else View.VISIBLE
            if (remoteView.visibility != visibility) {
                val tag = remoteView.getTag()
                if (tag != null && tag as Int == uid) {
                    remoteView.setVisibility(visibility)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back first collapses an open message bar; only when the bar is hidden does it open the
        // exit dialog, and it never finishes the screen directly.
        if (messageBar.keyboardState != MaskedPartyVideoChatMessageBar.STATE_HIDDEN) {
            /* Close/Hide keyboard when back press event is triggered & keyboard is showed */
            messageBar.switchKeyboardState(MaskedPartyVideoChatMessageBar.STATE_HIDDEN, -1)
        } else { /* Close activity when back press event is triggered & keyboard is hided */
            showExitDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the floating window whenever this screen pauses.
        FloatWindowManager.getInstance().hide()
    }

    override fun onDestroy() {
        // Also covers closing without hangUp: the timer stops and the engine is released, and
        // chatting is cleared only if hangUp has not already done so.
        countDownTimer?.cancel()
        leaveChannel()
        if (!callEnded) {
            chatting = false
        }
        super.onDestroy()
    }


    override fun pageId(): String {
        // The page id used by every analytics event sent from this screen.
        return "p_maskchat_chatroom_date"
    }

    private fun onExitDialogDismissed(helper: StatisticsPageHelper) {
        helper.clearPageInfo()
    }

    /** Runs [action] on the main thread only while the screen is neither finishing nor destroyed. */
    private fun runIfAlive(action: () -> Unit) {
        // The finishing and destroyed check runs inside the posted block, so it reflects the state
        // when the block runs, not when it was posted.
        runOnUiThread { if (!isFinishing && !isDestroyed) action() }
    }
}

/** Runs [block] on the main thread unless the screen is finishing or gone (RTC callbacks come from other threads). */
private fun BaseActivity.runIfAlive(block: () -> Unit) {
    // As in the member version, the liveness check is done on the main thread at run time.
    runOnUiThread {
        if (!isFinishing && !isDestroyed) {
            block()
        }
    }
}
