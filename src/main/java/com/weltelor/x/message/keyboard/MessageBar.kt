/*
 * A chat input bar that switches between text typing, hold-to-talk voice recording, an emoji panel
 * and a media panel, and animates the message list to make room for them. switchKeyboard is the
 * hub: click listeners call it with a STATE_ constant. It shows or hides panels inside
 * hiddenSlideOut, slides the bar up by the panel height while resizing the activity's list_child,
 * shows or hides the soft input, and records the new keyboardState last. Every path reaches the
 * host through the activity getter, so the bar must be inflated inside MessagesAct. A TextWatcher
 * swaps the right slot between the send button and the media button, and the media panel is built
 * lazily on first use.
 */
package com.weltelor.x.message.keyboard

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.functions.Callback
import common.functions.Func1
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.dating.ui.VoiceCallAct
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.ProfilePopWindowView
import com.weltelor.x.message.ui.SayHiDialog
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.DialogHelper
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.garvolia.common.android.util2.TextHelper
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.tantanx.camear.CameraActivity
import com.tantanx.camear.callback.CameraCallback
import java.io.File
import widget.VEditText
import widget.VFrame
import widget.VFrame_Anim
import widget.VFrame_NoIntercept
import widget.VLinear
import widget.VText
import app.ui.viewutil.ViewUtils

/**
 * 聊天界面工具条。
 */
class MessageBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Casts the context on every access, so any listener running in a host other than MessagesAct
     * fails with ClassCastException.
     */
    private val activity: MessagesAct
        get() = context as MessagesAct

    /**
     * Holds one of the STATE_ constants. It is assigned only at the end of switchKeyboard, so
     * comparisons inside that method still see the previous state.
     */
    var keyboardState = STATE_NONE
    /**
     * Read by showKeyboard, resetInputHint and switchKeyboard to tell whether the soft input is
     * up; this class itself never assigns it.
     */
    var imShowing: Boolean = false
    private var inputText: String? = null

    /**
     * Receives the previous keyboardState on each completed switchKeyboard call.
     */
    private var lastKeyboardState = 0
    /**
     * Persisted flag: once the calendar permission has been asked for, later dating taps open the
     * picker directly.
     */
    var requestedCalendarPermission = BooleanPreference("requested_calendar_permission", false)
    /**
     * Despite the name, true means the media red dot has already been dismissed and stays hidden;
     * it flips to true on the first media-button tap.
     */
    var showRedDot = BooleanPreference("message_bar_show_red_dot", false)


    /**
     * Null until the first switch to STATE_MEDIA; ensureMediaView inflates it once and adds it to
     * hiddenSlideOut.
     */
    private var mediaView: View? = null

    private var mediaRecycler: RecyclerView? = null
    private var mediaAdapter: me.drakeet.multitype.MultiTypeAdapter? = null

    /**
     * Looked up from the activity on each access rather than cached.
     */
    private val inputMethodManager: InputMethodManager
        get() {
            return activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

    val barCenterText: VEditText
        get() {
            return findViewById<VEditText>(R.id.barCenterText)
        }

    companion object {
        const val STATE_NONE = 0
        const val STATE_EMOJI = 1
        const val STATE_VOICE = 2
        const val STATE_MEDIA = 3
        private const val TAG = "MessageBarGrey"
    }

    /**
     * The layout must be inflated first, because updateRedDot and setupListeners both look up its
     * children by id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.messages_bar_grey, this, true)
        updateRedDot()
        setupListeners()
    }

    private fun updateRedDot() {
        if (showRedDot.get()!!) {
            findViewById<View>(R.id.barMediaRedDot).visibility = View.GONE
        } else {
            findViewById<View>(R.id.barMediaRedDot).visibility = View.VISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        findViewById<ImageView>(R.id.barEmoji).setOnClickListener {

            // Tapping emoji while its panel is already open returns to the soft keyboard instead.
            // The -1 height is ignored because non-voice states measure hiddenSlideOut themselves.
            if (keyboardState != STATE_EMOJI) {
                switchKeyboard(STATE_EMOJI, -1)
            } else {
                showKeyboard()
            }
            // The left slot swaps to the keyboard icon (barInput), so the user can get back to
            // typing.
            animateLeft(findViewById<ImageView>(R.id.barInput))
            animateLeftMicrophone(findViewById<ImageView>(R.id.barMicrophone))
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))


            EventTracker.sendModuleClick(
                "p_chatroom_view", "e_chatdetail_emoji_button",
                hashMapOf("other_uid" to activity.messagesVM.otherUid)
            )
        }

        // Switches the centre to the hold-to-talk label, puts the media button back on the right
        // and collapses any open panel.
        findViewById<ImageView>(R.id.barMicrophone).setOnClickListener {
            animateLeftMicrophone(findViewById<ImageView>(R.id.barInputMicrophone))
            animateCenter(findViewById<VText>(R.id.barCenterAudio))

            showRight(findViewById<RelativeLayout>(R.id.barMedia))

            switchKeyboard(STATE_NONE, -1)


            EventTracker.sendModuleClick(activity.pageId(), "e_voice_message_button")
        }

        // Undoes the microphone mode: restores the microphone icon and the text field, then raises
        // the soft input.
        findViewById<ImageView>(R.id.barInputMicrophone).setOnClickListener {
            animateLeftMicrophone(findViewById<ImageView>(R.id.barMicrophone))
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))
            showKeyboard()
        }

        findViewById<RelativeLayout>(R.id.barMedia).setOnClickListener {
            // A second tap on the media button while the panel is open returns to the soft
            // keyboard.
            if (keyboardState != STATE_MEDIA) {
                switchKeyboard(STATE_MEDIA, -1)
            } else {
                showKeyboard()
            }
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))
            animateLeft(findViewById<ImageView>(R.id.barEmoji))
            animateLeftMicrophone(findViewById<ImageView>(R.id.barMicrophone))

            // The preference is written only once, but the dot is hidden on every tap, so it also
            // disappears for the current session.
            if (!showRedDot.get()!!) {
                showRedDot.set(true)
            }
            findViewById<View>(R.id.barMediaRedDot).visibility = View.GONE

            EventTracker.sendModuleClick(activity.pageId(), "e_more_function_button")
        }
        findViewById<ImageView>(R.id.barInput).setOnClickListener {
            showKeyboard()
        }
        findViewById<VText>(R.id.barSend).setOnClickListener {
            EventTracker.sendModuleClick(
                "p_chatroom_view", "e_chatdetail_send_message_button",
                hashMapOf("other_uid" to activity.messagesVM.otherUid)
            )
            // Whitespace is trimmed before sending; for example "  hi " is sent as "hi", and an
            // all-blank field only shows a toast.
            val text = barCenterText.text.toString()
            val trim = text.trim()
            if (TextUtils.isEmpty(trim)) {
                ToastUtil.showShortToast("不允许发送空白内容")
                return@setOnClickListener
            }
            activity.sendText(trim)
            // Only the hint is reset here; the field's text is not touched in this method.
            barCenterText.setHint(TextHelper.getString(R.string.MESSAGES_TEXTFIELD_PLACEHOLDER))
        }

        // Multi-line input with IME_ACTION_NONE makes Enter insert a newline rather than submit;
        // the field grows to at most 5 lines.
        barCenterText.apply {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptions = EditorInfo.IME_ACTION_NONE
            maxLines = 5
            setHintTextColor(resources.getColor(R.color.text_color_grey))
        }

        barCenterText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Any non-empty text, even only spaces, shows the send button; an empty field brings
            // the media button back.
            override fun afterTextChanged(s: Editable?) {
                inputText = barCenterText.text.toString()
                inputText?.let {
                    if (it.isNotEmpty()) {
                        showRight(findViewById<VText>(R.id.barSend))

                    } else {
                        showRight(findViewById<RelativeLayout>(R.id.barMedia))

                    }
                } ?: hideRight()
            }
        })

        // Which branch runs depends on audioMessageVM.recording at the moment of each event.
        // Before recording starts, only DOWN acts: it refuses while a voice or video call is
        // active, otherwise it starts recording and switches the label. While recording, every
        // event goes to the view model's touch listener, whose true result means the gesture was
        // cancelled and the label must be reset.
        findViewById<VText>(R.id.barCenterAudio).setOnTouchListener { v, event ->
            if (!activity.audioMessageVM.recording) {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    if (VoiceCallAct.isInCall()) {
                        ToastUtil.showLongToast(TextHelper.getString(R.string.tip_voice_is_calling))
                        return@setOnTouchListener true
                    }
                    if (VideoChatActivity.isAlive()) {
                        ToastUtil.showLongToast(App.me.getString(R.string.tip_videochat_is_calling))
                        return@setOnTouchListener true
                    }
                    activity.audioMessageVM.startRecording(activity)
                    findViewById<VText>(R.id.barCenterAudio).isPressed = true
                    findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_release_to_send)
                    EventTracker.sendModuleClick(
                        activity.pageId(), "e_voicemessage_record_button"
                    )
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    findViewById<VText>(R.id.barCenterAudio).isPressed = false
                    findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
                } else if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    findViewById<VText>(R.id.barCenterAudio).isPressed = false
                    findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
                }
            } else {
                val recognizer = activity.audioMessageVM.touchListener
                val isCancel = recognizer.call(v, event)
                if (isCancel) {
                    findViewById<VText>(R.id.barCenterAudio).isPressed = false
                    findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
                }
            }
            // Every event is consumed, including the refused-call case, so the view keeps
            // receiving the rest of the gesture and produces no click.
            true
        }

    }

    /**
     * Locks the bar when a conversation-opened match is active and was created by sending a
     * flower. The interceptClick overlay swallows taps with a toast, and the icons and hint turn
     * grey. In any other case the lock is removed, and the hint is reset only if it is not the
     * flower placeholder that onMatchChanged may have set.
     */
    fun updateForMatch(match: Match, from: MessagesAct.MessageFrom) {
        if (from == MessagesAct.MessageFrom.FROM_CONVERSATION && match.matchingType == Match.MATCH_TYPE_ACTIVE && match.source == Match.MATCH_SOURCE_CREATEDBY_SEND_FLOWER) {
            findViewById<ImageView>(R.id.interceptClick).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.interceptClick)
                .setOnClickListener(OnClickListener {
                    ToastUtil.showLongToast("对方回复后才能继续聊天")
                })
            findViewById<ImageView>(R.id.barEmoji).setImageResource(R.drawable.message_emoji_gray)
            findViewById<ImageView>(R.id.barMicrophone)
                .setImageResource(R.drawable.chat_voice_icon_gray)
            findViewById<ImageView>(R.id.barMediaImage)
                .setImageResource(R.drawable.chat_add_media_gray)
            barCenterText.setHint(TextHelper.getString(R.string.message_can_not_chat))
        } else {
            findViewById<ImageView>(R.id.interceptClick).visibility = View.GONE
            findViewById<ImageView>(R.id.barEmoji).setImageResource(R.drawable.message_emoji)
            findViewById<ImageView>(R.id.barMicrophone).setImageResource(R.drawable.chat_voice_icon)
            findViewById<ImageView>(R.id.barMediaImage).setImageResource(R.drawable.chat_add_media)
            if (TextHelper.getString(R.string.MESSAGES_TEXTFIELD_PLACEHOLDER_FLOWER) != barCenterText.hint
            ) {
                barCenterText.setHint(TextHelper.getString(R.string.MESSAGES_TEXTFIELD_PLACEHOLDER))
            }
        }
    }

    /**
     * Hands barLeft two 150 ms animator factories, one scaling to full size and fading in, the
     * other shrinking to 0.2 and fading out. animateChild applies them around shownView.
     */
    private fun animateLeft(shownView: View?) {
        findViewById<VFrame_Anim>(R.id.barLeft).animateChild(
            shownView,
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1f) },
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(.2f).scaleY(.2f).alpha(0f) }
        )
    }

    private fun animateLeftMicrophone(shownView: View?) {
        findViewById<VFrame_Anim>(R.id.barLeftMicrophone).animateChild(
            shownView,
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1f) },
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(.2f).scaleY(.2f).alpha(0f) }
        )
    }

    /**
     * Unlike the side slots, the centre switch only toggles visibility and does not animate.
     */
    private fun animateCenter(shownView: View?) {
        findViewById<VFrame_Anim>(R.id.barCenter).switchChild(
            shownView,
            Callback<View> { v -> v.visibility = VISIBLE },
            Callback<View> { v -> v.visibility = GONE }
        )
    }

    fun showRight(shownView: View?) {
        // barRight is made visible first because hideRight leaves it INVISIBLE.
        findViewById<VFrame_Anim>(R.id.barRight).visibility = VISIBLE
        findViewById<VFrame_Anim>(R.id.barRight).animateChild(
            shownView,
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1f) },
            Func1<View, ViewPropertyAnimator> { v -> v.animate().setDuration(150).scaleX(.2f).scaleY(.2f).alpha(0f) }
        )
    }

    fun hideRight() {
        // INVISIBLE, not GONE, so the slot keeps its width and the centre does not reflow.
        findViewById<VFrame_Anim>(R.id.barRight).visibility = INVISIBLE
    }

    fun switchKeyboard(state: Int, keyboardHeight: Int) {
        // The caller's keyboardHeight is used only for STATE_VOICE; every other state replaces it
        // with hiddenSlideOut's measured height. The calls in this class all pass -1.
        var tmpKeyboardHeight = keyboardHeight

        // Collapsing from STATE_VOICE while the soft input is up only hides the input and resets
        // the hint. It returns before any animation, so keyboardState stays STATE_VOICE.
        if (state == STATE_NONE && keyboardState == STATE_VOICE && imShowing) {
            resetInputHint()
            return
        }

        // Focus goes to the text field for emoji and voice, and the left slot shows the microphone
        // again in case hold-to-talk was active.
        if (state == STATE_EMOJI || state == STATE_VOICE) {
            ViewUtils.requestFocusIfNeeded(barCenterText)
            animateLeftMicrophone(findViewById<ImageView>(R.id.barMicrophone))
        }

        if (state != STATE_VOICE) {
            tmpKeyboardHeight = findViewById<KeyboardFrameWithShadowOutside>(R.id.hiddenSlideOut).height
        }
        // STATE_VOICE is the state in which the soft input is raised and the panels are hidden.
        // The panels are hidden only after 300 ms and only if the state is still STATE_VOICE, so a
        // quick switch to another panel is not undone.
        if (state == STATE_VOICE) {
            animateLeft(findViewById<ImageView>(R.id.barEmoji))

            activity.runDelayed(io.reactivex.functions.Action {
                if (keyboardState == STATE_VOICE) {
                    if (activity.emojiPanel != null)
                        ViewUtils.setVisibleOrHidden(activity.emojiPanel, false)

                    ViewUtils.setVisibleOrHidden(
                        findViewById<KeyboardFrameWithShadowOutside>(R.id.hiddenSlideOut),
                        false
                    )
                }

            }, 300)

        } else if (state == STATE_EMOJI || state == STATE_MEDIA) {
            // The slide-out is shown at once for emoji and media so the panel is visible while the
            // bar slides up.
            findViewById<KeyboardFrameWithShadowOutside>(R.id.hiddenSlideOut).visibility = View.VISIBLE
        }

        if (state == STATE_NONE && keyboardState == STATE_VOICE) {
            if (activity.emojiPanel != null)
                ViewUtils.setVisibleOrHidden(activity.emojiPanel, false)
        } else if (state == STATE_EMOJI) {
            activity.initEmojiPanel()
            ViewUtils.setVisibleOrHidden(activity.emojiPanel, true)
            mediaView?.let {
                ViewUtils.setVisibleOrHidden(it, false)
            }
        } else if (state == STATE_MEDIA) {
            ensureMediaView()
            if (activity.emojiPanel != null)
                ViewUtils.setVisibleOrHidden(activity.emojiPanel, false)
            ViewUtils.setVisibleOrHidden(mediaView, true)

        }

        val interpolator = PolynomialInterpolator()

        val rootViewHeight = activity.findViewById<VFrame>(R.id.list_parent).height
        // Example: list_parent is 1800 px and the panel is 600 px, so the list animates to 1200 px
        // while the bar moves to translationY -600. STATE_NONE animates back to 1800 px and 0.
        val toHeight = rootViewHeight - tmpKeyboardHeight

        // Runs on each animation frame to set list_child's height. It scrolls to the bottom only
        // while the list shrinks, keeping the latest message visible above the panel.
        fun updateScrollView(valueAnimator: ValueAnimator) {
            val newHeight = valueAnimator.animatedValue as Int
            val oldHeight = activity.findViewById<VFrame_NoIntercept>(R.id.list_child).layoutParams.height
            activity.findViewById<VFrame_NoIntercept>(R.id.list_child).layoutParams.height = newHeight
            activity.findViewById<VFrame_NoIntercept>(R.id.list_child).requestLayout()
            if (oldHeight > newHeight) {
                activity.scrollToBottom()
            }
        }

        // The height animation starts from the list's current height, so a switch made
        // mid-animation continues from where the list is.
        val fromScrollViewHeight = activity.findViewById<VFrame_NoIntercept>(R.id.list_child).height
        val animator = if (state != STATE_NONE) {
            arrayOf<Animator>(
                AnimationHelper.ofFloat(this, "translationY", -tmpKeyboardHeight.toFloat()),
                AnimationHelper.ofInt(
                    ValueAnimator.AnimatorUpdateListener { valueAnimator -> updateScrollView(valueAnimator) },
                    null,
                    *intArrayOf(fromScrollViewHeight, toHeight)
                )
            )
        } else {
            arrayOf<Animator>(
                AnimationHelper.ofFloat(this, "translationY", 0f),
                AnimationHelper.ofInt(
                    ValueAnimator.AnimatorUpdateListener { valueAnimator -> updateScrollView(valueAnimator) },
                    null,
                    *intArrayOf(fromScrollViewHeight, rootViewHeight)
                )
            )
        }
        // The bar translation and the list resize run in one animator set for 280 ms with the
        // polynomial interpolator.
        AnimationHelper.animatorSet(true, interpolator, 280, *animator).start()
        // Non-voice states hide the soft input (only if it is up) and restore the default hint;
        // STATE_VOICE raises the soft input instead.
        if (state != STATE_VOICE) {
            resetInputHint()
        } else {
            showKeyboard()
        }

        // Any open state closes the profile popup. It shows send when text is present, except in
        // media, where the right slot keeps the media button.
        if (state != STATE_NONE) {
            if (activity.messagesVM.isProfilePopShowing) {
                activity.findViewById<ProfilePopWindowView>(R.id.profilePopWindow).hide()
            }
            val text = barCenterText.text.toString().trim()
            if (text.isNotEmpty() && state != STATE_MEDIA) {
                showRight(findViewById<VText>(R.id.barSend))
            }
        } else {
            // Collapsing puts the emoji icon back in the left slot.
            animateLeft(findViewById<ImageView>(R.id.barEmoji))
        }
        // keyboardState is written last; the state checks above depend on it still holding the old
        // value.
        lastKeyboardState = keyboardState
        keyboardState = state
    }

    private fun ensureMediaView() {
        if (mediaView == null) {
            // Inflated with attachToRoot false and then added explicitly, so the parent's layout
            // params apply and the view is added once.
            mediaView = activity.layoutInflater.inflate(
                R.layout.messages_media,
                findViewById<KeyboardFrameWithShadowOutside>(R.id.hiddenSlideOut),
                false
            )
            findViewById<KeyboardFrameWithShadowOutside>(R.id.hiddenSlideOut).addView(mediaView)
            setupMediaRecycler()
        }
        // The items are rebuilt on every opening, so the dating entry follows the current match.
        buildMediaItems()
    }

    /**
     * Builds the panel in order: picture, camera, an optional video-dating entry, then auto
     * say-hi. In the 3-column grid, four items wrap to a second row.
     */
    private fun buildMediaItems() {
        val items = mutableListOf<MediaItemData>()
        val bg = R.drawable.tf_rect_rounded_grey

        // The picture, camera and dating entries collapse the panel. STATE_NONE leaves the media
        // button in the right slot, so refreshSendButton brings send back when text is waiting.
        items += MediaItemData(
            icon = R.drawable.keyboard_message_media_picture,
            background = bg,
            name = "图片",
            clickListener = {
                openAlbum()
                switchKeyboard(STATE_NONE, -1)
                refreshSendButton()

                EventTracker.sendModuleClick(activity.pageId(), "e_send_picture_button")
            }
        )
        items += MediaItemData(
            icon = R.drawable.keyboard_message_media_camera,
            background = bg,
            name = "拍摄",
            clickListener = {
                requestCameraPermission()
                switchKeyboard(STATE_NONE, -1)
                refreshSendButton()

                EventTracker.sendModuleClick(activity.pageId(), "e_takephoto_button")
            }
        )
        // The dating entry appears only for a non-negative otherUid whose match has the default
        // matching type; a null match excludes it.
        if (activity.messagesVM.otherUid >= 0) {
            val match = activity.messagesVM.match
            if (match?.matchingType == Match.MATCH_TYPE_DEFAULT) {
                items += MediaItemData(
                    icon = R.drawable.keyboard_message_media_dating,
                    background = bg,
                    name = "视频约会",
                    clickListener = {
                        switchKeyboard(STATE_NONE, -1)
                        refreshSendButton()
                        if (requestedCalendarPermission.get()!!) {
                            showDatingDialog()
                        } else {
                            PermissionUtils.requestPermissions(
                                context as XAct,
                                PermissionUtils.CALENDAR_PERMISSIONS,
                                object : PermissionUtils.PermissionResultListener {
                                    override fun onPermissionResult(granted: Boolean) {
                                        showDatingDialog()
                                    }
                                },
                                false,
                                false
                            )
                            requestedCalendarPermission.set(true)
                        }
                    }
                )
            }
        }
        // Unlike the other entries, say-hi leaves the panel open.
        items += MediaItemData(
            icon = R.drawable.keyboard_message_media_robot,
            background = bg,
            name = "自动打招呼",
            clickListener = {
                SayHiDialog(activity).show()
                EventTracker.sendModuleClick(activity.pageId(), "e_chatroom_sayhi_entrance")
            }
        )
        // Logged each time the items are built, which is each time the media panel opens.
        EventTracker.sendModuleView(activity.pageId(), "e_chatroom_sayhi_entrance")
        // mediaAdapter is created in setupMediaRecycler, which ensureMediaView calls before the
        // first build.
        mediaAdapter?.items = items
        mediaAdapter?.notifyDataSetChanged()
    }

    /**
     * Raises the soft input and switches to the flower placeholder when there is no match or the
     * match is not of the default type; it never restores the default hint.
     */
    fun onMatchChanged(match: Match?) {
        showKeyboard()
        if (match == null || match.matchingType != Match.MATCH_TYPE_DEFAULT) {
            barCenterText.setHint(TextHelper.getString(R.string.MESSAGES_TEXTFIELD_PLACEHOLDER_FLOWER))
        }
    }

    /**
     * A 3-column grid whose adapter maps MediaItemData to the single MediaItemViewBinder.
     * mediaView must already be inflated.
     */
    private fun setupMediaRecycler() {
        val view = mediaView!!
        mediaRecycler = view.findViewById(R.id.mediaRecyclerView)
        mediaRecycler!!.layoutManager = GridLayoutManager(context, 3)
        mediaAdapter = me.drakeet.multitype.MultiTypeAdapter()
        mediaAdapter!!.register(MediaItemData::class.java).to(MediaItemViewBinder()).withClassLinker { _, _ -> MediaItemViewBinder::class.java }
        mediaRecycler!!.adapter = mediaAdapter
    }

    private fun showDatingDialog() {
        // picker is a captured var so the success callback can dismiss the dialog. It is set from
        // showDatingTimePicker's return value, so it is null only if the callback runs before that
        // call returns.
        var picker: com.bigkoo.pickerview.view.TimePickerView? = null
        picker = DialogHelper.showDatingTimePicker(context as XAct, activity.messagesVM.otherUid) { date ->
            val timeRange = DateUtils2.createDatingTimeRange(date)
            // createDating is called for the chosen date, wrapped as a single time range.
            val disposable = DatingRepository.getInstance().createDating(activity.messagesVM.otherUid,
                arrayListOf(timeRange)
            )
                .subscribe(
                    io.reactivex.functions.Consumer { value ->
                        ToastUtil.showLongToast(
                            context.getString(R.string.toast_tip_dating_send)
                        )
                        // After success the picker closes, and messages are synced 1 s later.
                        picker?.dismiss()
                        AndroidUtils.runOnMainThreadDelayed({
                            MessagesRepository.getInstance().syncMessagesAsync()
                        }, 1000)
                    },
                    io.reactivex.functions.Consumer { throwable ->
                        ErrorHandler2.dispatch(
                            throwable,
                            { code, msg -> ToastUtil.showLongToast(msg) },
                            { code, msg -> ToastUtil.showShortToast(context.getString(R.string.error_network)) }
                        )
                    }
                )
            // The subscription is registered with the activity through addDisposable.
            activity.addDisposable(disposable)
        }
    }

    /**
     * Only ever shows send; it never hides it, so with an empty field the right slot is left as
     * is.
     */
    private fun refreshSendButton() {
        if (barCenterText.text.toString().isNotEmpty()) {
            showRight(findViewById<VText>(R.id.barSend))
        }
    }

    /**
     * The camera opens only when both storage and camera permissions are granted; a denial does
     * nothing.
     */
    private fun requestCameraPermission() {
        PermissionUtils.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        openCamera()
                    }
                }
            },
            false,
            false
        )
    }

    private fun openCamera() {
        val intent = Intent(activity, CameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        // The callback sits in a static field on CameraActivity and captures this bar's activity.
        // Both outcomes clear it so the reference is not kept after capture.
        CameraActivity.cameraCallback = object : CameraCallback {
            override fun onPhotoCaptured(data: Any?) {
                EventTracker.sendModuleClick(
                    "p_chatroom_takenphoto_view",
                    "e_taken_sendphoto_button"
                )
                CameraActivity.cameraCallback = null
                // The captured data's string form is used as the image file path.
                activity.sendImage(File(data.toString()))
            }

            override fun onError(message: String?, code: Int, extra: String?) {
                CameraActivity.cameraCallback = null
            }
        }
        activity.startActivity(intent)
    }

    /**
     * The media picker opens only when both storage permissions are granted.
     */
    private fun openAlbum() {
        PermissionUtils.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        activity.startMediaPicker()
                    }
                }
            },
            false,
            false
        )
    }

    /**
     * Does nothing when the soft input is not showing, so the hint is then left unchanged.
     */
    private fun resetInputHint() {
        if (imShowing) {
            hideSoftInput(barCenterText)
            barCenterText.setHint(TextHelper.getString(R.string.MESSAGES_TEXTFIELD_PLACEHOLDER))
        }
    }

    /**
     * Focus is always requested, but showSoftInput is skipped when imShowing already reports the
     * input as up.
     */
    private fun showKeyboard() {
        ViewUtils.requestFocusIfNeeded(barCenterText)
        if (!imShowing) {
            inputMethodManager.showSoftInput(barCenterText, 0)
        }
    }

    /**
     * Sets the window's soft-input state to hidden as well as hiding the input now. The Boolean
     * from hideSoftInputFromWindow is ignored by its caller here.
     */
    private fun hideSoftInput(view: View): Boolean {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
