/*
 * Runs the bottom input bar of the masked group chat screen. It swaps the left, microphone, center
 * and right slots between text input, hold-to-talk audio, emoji and media controls. Clicks route
 * into switchKeyboardState, which picks the panel shown in hiddenSlideOut, slides this bar and
 * resizes the activity's listChild together, and shows or hides the soft keyboard. The bar reads
 * the hosting MaskGroupChatAct through its context and calls it to send text and images, record
 * audio and show the emoji panel. keyboardState and imShowing are public: imShowing is never
 * written here, so whatever sets it decides whether the keyboard helpers call the input method
 * manager.
 */
package com.weltelor.x.masked_party.ui

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.weltelor.app.R
import com.weltelor.x.message.keyboard.MediaItemData
import com.weltelor.x.message.keyboard.MediaItemViewBinder
import com.weltelor.x.permission.PermissionUtils
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.tantanx.camear.CameraActivity
import com.tantanx.camear.callback.CameraCallback
import common.functions.Callback
import common.functions.Func1
import me.drakeet.multitype.MultiTypeAdapter
import widget.VEditText
import widget.VFrame
import widget.VFrame_Anim
import widget.VFrame_NoIntercept
import widget.VLinear
import widget.VText
import app.ui.viewutil.ViewUtils
import java.io.File

class MaskedPartyMessageBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "MaskedPartyMessageBar"
        
        // Which panel is open below the bar
        const val STATE_HIDDEN = 0
        const val STATE_EMOJI = 1
        const val STATE_KEYBOARD = 2
        const val STATE_MEDIA = 3
    }

    /**
     * Copy of the field's text, refreshed by the TextWatcher on every change and read only there.
     */
    private var inputText: String? = null
    /**
     * Holds one of the STATE_ constants. It is assigned only at the end of switchKeyboardState, so
     * checks earlier in that method still see the state being left.
     */
    var keyboardState = STATE_HIDDEN
    private var lastKeyboardState = STATE_HIDDEN
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var mediaAdapter: MultiTypeAdapter? = null
    /**
     * Media panel, inflated lazily by ensureMediaView into hiddenSlideOut; it stays null until the
     * media button is first used, which is why the emoji branch null-checks it.
     */
    private var mediaView: android.view.View? = null
    var imShowing = false

    init {
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // every findViewById below searches them.
        android.view.LayoutInflater.from(context).inflate(R.layout.messages_bar_masked_party, this, true)
        
        hideMediaRedDot()
        setupListeners()
    }

    fun getBarCenterText(): VEditText = findViewById(R.id.barCenterText)

    private fun hideMediaRedDot() {
        findViewById<android.view.View>(R.id.barMediaRedDot).visibility = View.GONE
    }

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // Toggle: the first tap opens the emoji panel, and a tap while it is open returns to the
        // soft keyboard. Either way the left slot shows the keyboard button, the microphone slot
        // the mic and the center the text field.
        findViewById<android.widget.ImageView>(R.id.barEmoji).setOnClickListener {
            if (keyboardState != STATE_EMOJI) {
                switchKeyboardState(STATE_EMOJI, -1)
            } else {
                showKeyboard()
            }
            animateLeft(findViewById(R.id.barInput))
            animateLeftMicrophone(findViewById(R.id.barMicrophone))
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))
        }
        
        // Enters voice mode: the microphone slot shows barInputMicrophone, the center becomes the
        // hold-to-talk button, the right shows media, and any open panel or keyboard is closed.
        findViewById<android.widget.ImageView>(R.id.barMicrophone).setOnClickListener {
            animateLeftMicrophone(findViewById(R.id.barInputMicrophone))
            animateCenter(findViewById<VText>(R.id.barCenterAudio))
            animateRight(findViewById<android.widget.RelativeLayout>(R.id.barMedia))
            switchKeyboardState(STATE_HIDDEN, -1)
        }
        
        // Returns from voice mode to text input and raises the keyboard; keyboardState is not
        // changed by this handler.
        findViewById<android.widget.ImageView>(R.id.barInputMicrophone).setOnClickListener {
            animateLeftMicrophone(findViewById(R.id.barMicrophone))
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))
            showKeyboard()
        }
        
        // Same toggle pattern as the emoji button, but for the media panel; the left slot goes
        // back to the emoji button.
        findViewById<android.widget.RelativeLayout>(R.id.barMedia).setOnClickListener {
            if (keyboardState != STATE_MEDIA) {
                switchKeyboardState(STATE_MEDIA, -1)
            } else {
                showKeyboard()
            }
            animateCenter(findViewById<VLinear>(R.id.barCenterTextContainer))
            animateLeft(findViewById(R.id.barEmoji))
            animateLeftMicrophone(findViewById(R.id.barMicrophone))
        }
        
        findViewById<android.widget.ImageView>(R.id.barInput).setOnClickListener {
            showKeyboard()
        }
        
        // The text is trimmed before the check, so whitespace-only input such as "   " becomes
        // empty and only shows a toast. This handler does not clear the field after sending.
        findViewById<VText>(R.id.barSend).setOnClickListener {
            val text = getBarCenterText().text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                com.weltelor.x.ui.ToastUtil.showShortToast("不允许发送空白内容")
                return@setOnClickListener
            }
            act().sendText(text)
        }
        
        getBarCenterText().apply {
            // The multi-line flag with no IME action makes Enter insert a line break instead of
            // firing an editor action; the field grows to at most 5 lines.
            inputType = inputType.or(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            imeOptions = EditorInfo.IME_ACTION_NONE
            maxLines = 5
            setHintTextColor(resources.getColor(R.color.text_color_grey))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    inputText = getBarCenterText().text.toString()
                    // Any typed character swaps the right slot to the send button; deleting back
                    // to empty swaps it back to the media button.
                    when {
                        inputText != null && inputText!!.isNotEmpty() -> {
                            animateRight(findViewById<android.view.View>(R.id.barSend))
                        }
                        inputText != null -> {
                            animateRight(findViewById<android.view.View>(R.id.barMedia))
                        }
                        else -> {
                            hideRight()
                        }
                    }
                }
            })
        }
        
        // Logs a module click on each touch-down in the field. Returning false leaves the event to
        // the EditText, so focus and cursor handling still happen.
        getBarCenterText().setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                com.weltelor.x.statistics.EventTracker.sendModuleClick(
                    act().pageId(),
                    "e_maskchat_chatroom_input"
                )
            }
            false
        }
        
        // Every event is consumed (returns true). When not recording, ACTION_DOWN starts a
        // recording unless a voice call or a voice-type video chat is active; in that case only a
        // toast is shown. During a recording, events go to touchListener, and a true result
        // resets the button to "hold to talk".
        findViewById<VText>(R.id.barCenterAudio).setOnTouchListener { view, event ->
            if (!act().audioMessageVM.recording) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (com.weltelor.x.dating.ui.VoiceCallAct.isInCall()) {
                            com.weltelor.x.ui.ToastUtil.showLongToast(com.garvolia.common.android.util2.TextHelper.getString(R.string.tip_voice_is_calling))
                        } else {
                            if (com.weltelor.x.dating.ui.VideoChatActivity.isAlive()) {
                                com.weltelor.x.ui.ToastUtil.showLongToast(com.garvolia.common.android.animation.App.me.getString(R.string.tip_videochat_is_calling))
                            } else {
                                act().audioMessageVM.startRecording(act())
                                findViewById<VText>(R.id.barCenterAudio).isPressed = true
                                findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_release_to_send)
                            }
                        }
                    }
                    // A release while not recording, for example after a call-in-progress toast,
                    // just restores the unpressed "hold to talk" look.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        findViewById<VText>(R.id.barCenterAudio).isPressed = false
                        findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
                    }
                }
            } else {
                if (act().audioMessageVM.touchListener(view, event)) {
                    findViewById<VText>(R.id.barCenterAudio).isPressed = false
                    findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
                }
            }
            true
        }
    }
    
    /**
     * Precondition: the view's context must be the MaskGroupChatAct itself, not a wrapper, or this
     * cast throws ClassCastException on first use.
     */
    private fun act(): MaskGroupChatAct = context as MaskGroupChatAct

    /**
     * Hands the target view and the 150 ms show/hide animation pair to the left slot's
     * animateChild.
     */
    private fun animateLeft(view: android.view.View) {
        val slot = findViewById<VFrame_Anim>(R.id.barLeft)
        slot.animateChild(view, ShowLeftAnim, HideLeftAnim)
    }
    
    private fun animateLeftMicrophone(view: android.view.View) {
        val slot = findViewById<VFrame_Anim>(R.id.barLeftMicrophone)
        slot.animateChild(view, ShowMicrophoneAnim, HideMicrophoneAnim)
    }
    
    /**
     * The center slot switches children through plain VISIBLE/GONE callbacks, so it changes
     * instantly, with no animation.
     */
    private fun animateCenter(view: android.view.View) {
        val slot = findViewById<VFrame_Anim>(R.id.barCenter)
        slot.switchChild(view, ShowViewAction, HideViewAction)
    }
    
    /**
     * Makes the slot visible first, because hideRight may have left it INVISIBLE.
     */
    fun animateRight(view: android.view.View?) {
        val slot = findViewById<VFrame_Anim>(R.id.barRight)
        slot.setVisibility(View.VISIBLE)
        slot.animateChild(view, ShowRightAnim, HideRightAnim)
    }
    
    /**
     * INVISIBLE rather than GONE keeps the slot's space, so the bar's layout does not shift.
     */
    fun hideRight() {
        findViewById<VFrame_Anim>(R.id.barRight).setVisibility(View.INVISIBLE)
    }
    
    // Slides the bar up by the open panel's height and resizes the message list to match
    fun switchKeyboardState(state: Int, panelHeight: Int) {
        // Closing while the soft keyboard is up only hides the keyboard and returns early. No
        // slide runs, and keyboardState stays STATE_KEYBOARD.
        if (state == STATE_HIDDEN && keyboardState == STATE_KEYBOARD && imShowing) {
            hideKeyboard()
            return
        }
        
        if (state == STATE_EMOJI || state == STATE_KEYBOARD) {
            ViewUtils.requestFocusIfNeeded(findViewById(R.id.barCenterText))
            animateLeftMicrophone(findViewById(R.id.barMicrophone))
        }
        // Only the keyboard state uses the caller's panelHeight. Every other state measures
        // hiddenSlideOut, so the -1 passed by this class's calls is ignored.
        var height = panelHeight
        if (state != STATE_KEYBOARD) {
            height = findViewById<android.widget.FrameLayout>(R.id.hiddenSlideOut).height
        }
        
        if (state == STATE_KEYBOARD) {
            animateLeft(findViewById(R.id.barEmoji))
            // The emoji panel and hiddenSlideOut are hidden 300 ms later, and only if the state is
            // still keyboard then, so a quick switch to emoji or media does not hide the panel
            // that was just opened.
            act().runDelayed({
                if (keyboardState == STATE_KEYBOARD) {
                    act().emojiPanel?.let { ViewUtils.setVisibleOrHidden(it, false) }
                    ViewUtils.setVisibleOrHidden(findViewById(R.id.hiddenSlideOut), false)
                }
            }, 300L)
        } else if (state == STATE_EMOJI || state == STATE_MEDIA) {
            findViewById<android.widget.FrameLayout>(R.id.hiddenSlideOut).visibility = View.VISIBLE
        }
        
        if (state == STATE_HIDDEN && keyboardState == STATE_KEYBOARD) {
            act().emojiPanel?.let { ViewUtils.setVisibleOrHidden(it, false) }
        } else if (state == STATE_EMOJI) {
            act().showEmojiPanel()
            ViewUtils.setVisibleOrHidden(act().emojiPanel, true)
            if (mediaView != null) {
                ViewUtils.setVisibleOrHidden(mediaView!!, false)
            }
        } else if (state == STATE_MEDIA) {
            // ensureMediaView rebuilds the item list on every open, not only on first inflation.
            ensureMediaView()
            act().emojiPanel?.let { ViewUtils.setVisibleOrHidden(it, false) }
            ViewUtils.setVisibleOrHidden(mediaView, true)
        }
        
        val listParentHeight = act().findViewById<VFrame>(R.id.listParent).height
        // Example: listParent 1800 px tall and hiddenSlideOut 600 px give 1200, so opening emoji
        // slides the bar to translationY -600 and shrinks listChild to 1200.
        val openListHeight = listParentHeight - height
        
        // Each frame writes the animated height into listChild's layout params. onHeightChanged
        // fires only on frames where the height drops, which happens while a panel opens, not
        // while it closes.
        val listener = ValueAnimator.AnimatorUpdateListener { animator ->
            val newHeight = animator.animatedValue as Int
            val oldHeight = act().findViewById<VFrame_NoIntercept>(R.id.listChild).layoutParams.height
            act().findViewById<VFrame_NoIntercept>(R.id.listChild).layoutParams.height = newHeight
            act().findViewById<VFrame_NoIntercept>(R.id.listChild).requestLayout()
            if (oldHeight > newHeight) {
                act().onHeightChanged()
            }
        }
        
        val interpolator = PolynomialInterpolator()
        
        // Both animators run together for 280 ms with one interpolator, so the slide and the
        // resize stay in step. Closing returns translationY to 0 and the list to the full parent
        // height.
        if (state != STATE_HIDDEN) {
            AnimationHelper.playTogether(
                true, interpolator, 280L,
                AnimationHelper.createFloatAnimator(this, "translationY", -height.toFloat()),
                AnimationHelper.createIntAnimator(listener, null, 
                    act().findViewById<VFrame_NoIntercept>(R.id.listChild).height, openListHeight)
            ).start()
        } else {
            AnimationHelper.playTogether(
                true, interpolator, 280L,
                AnimationHelper.createFloatAnimator(this, "translationY", 0f),
                AnimationHelper.createIntAnimator(listener, null, 
                    act().findViewById<VFrame_NoIntercept>(R.id.listChild).height, listParentHeight)
            ).start()
        }
        
        // Any state other than keyboard dismisses the soft input, so a panel and the keyboard are
        // never requested together here.
        if (state != STATE_KEYBOARD) {
            hideKeyboard()
        } else {
            showKeyboard()
        }
        
        // Opening emoji or keyboard with pending text brings the send button back; media leaves
        // the right slot as it is. Closing restores the emoji button in the left slot.
        if (state != STATE_HIDDEN) {
            val text = getBarCenterText().text.toString().trim()
            if (text.isNotEmpty() && state != STATE_MEDIA) {
                animateRight(findViewById<android.view.View>(R.id.barSend))
            }
        } else {
            animateLeft(findViewById(R.id.barEmoji))
        }
        
        // Updated last so the checks above compare against the state being left.
        lastKeyboardState = keyboardState
        keyboardState = state
    }
    
    private fun ensureMediaView() {
        if (mediaView == null) {
            mediaView = act().layoutInflater.inflate(
                R.layout.messages_media, 
                findViewById(R.id.hiddenSlideOut), 
                false
            )
            // Inflating against hiddenSlideOut with attachToRoot false gives the view that
            // parent's layout params, and addView then attaches it next to the emoji panel.
            findViewById<android.widget.FrameLayout>(R.id.hiddenSlideOut).addView(mediaView)
            // Runs before fillMediaList on first inflation, so mediaAdapter exists when the items
            // are set.
            setupMediaRecycler()
        }
        fillMediaList()
    }
    
    /**
     * Builds two tiles, pictures and camera. Each click starts its permission request and closes
     * the panel at once, without waiting for the permission result.
     */
    private fun fillMediaList() {
        val items = mutableListOf<MediaItemData>()
        items.add(MediaItemData(
            R.drawable.keyboard_message_media_picture_white,
            R.drawable.tf_rect_rounded_grey2,
            "图片"
        ) {
            requestImagePick()
            switchKeyboardState(STATE_HIDDEN, -1)
            updateSendButton()
        })
        items.add(MediaItemData(
            R.drawable.keyboard_message_media_camera_white,
            R.drawable.tf_rect_rounded_grey2,
            "拍摄"
        ) {
            requestCameraPermission()
            switchKeyboardState(STATE_HIDDEN, -1)
            updateSendButton()
        })
        
        mediaAdapter?.setItems(items)
        mediaAdapter?.notifyDataSetChanged()
    }
    
    private fun setupMediaRecycler() {
        val rv = mediaView!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        recyclerView = rv
        // Three columns, so both tiles sit in the first row.
        rv.layoutManager = GridLayoutManager(context, 3)
        
        val adapter = MultiTypeAdapter()
        mediaAdapter = adapter
        // A single binder is registered for MediaItemData, and the class linker returns it for
        // every item.
        adapter.register(MediaItemData::class.java)
            .to(MediaItemViewBinder())
            .withClassLinker { _, _ ->
                MediaItemViewBinder::class.java
            }
        rv.adapter = adapter
    }

    /**
     * This only ever shows the send button; with empty text the right slot is left unchanged.
     */
    private fun updateSendButton() {
        val text = getBarCenterText().text.toString()
        if (text.length > 0) {
            animateRight(findViewById<android.view.View>(R.id.barSend))
        }
    }

    private fun requestCameraPermission() {
        // The camera opens only once both storage-write and camera permissions are granted; a
        // denial does nothing.
        PermissionUtils.requestPermissions(
            act(),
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
        val intent = Intent(act(), CameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        // The callback is held in a static field on CameraActivity, so it is nulled on both
        // success and error, which releases its reference to this bar.
        CameraActivity.cameraCallback = object : CameraCallback {
            override fun onSuccess(data: Any) {
                CameraActivity.cameraCallback = null
                // The success payload's string form is used as the captured image's file path.
                val file = File(data.toString())
                act().sendImage(file)
            }

            override fun onError(message: String?, action: Int, type: String?) {
                CameraActivity.cameraCallback = null
            }
        }
        act().startActivity(intent)
    }

    private fun requestImagePick() {
        // On grant the host activity's startMediaPicker runs; a denial does nothing.
        PermissionUtils.requestPermissions(
            act(),
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        act().startMediaPicker()
                    }
                }
            },
            false,
            false
        )
    }
    
    private fun hideKeyboard() {
        // When imShowing is false, the input method manager is not called.
        if (imShowing) {
            hideKeyboardFrom(getBarCenterText())
        }
    }
    
    private fun showKeyboard() {
        // Focus is requested on every call, but showSoftInput runs only when imShowing is false.
        ViewUtils.requestFocusIfNeeded(getBarCenterText())
        if (!imShowing) {
            getInputMethodManager().showSoftInput(getBarCenterText(), 0)
        }
    }
    
    private fun hideKeyboardFrom(view: android.view.View): Boolean {
        // The hidden state also stops the window restoring the keyboard.
        act().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Returns the input method manager's result, which the callers in this class ignore.
        return getInputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
    }
    
    private fun getInputMethodManager(): InputMethodManager {
        // The literal matches Context.INPUT_METHOD_SERVICE.
        return act().getSystemService("input_method") as InputMethodManager
    }

    /**
     * Center-slot callbacks: GONE removes the hidden view from layout, unlike hideRight's
     * INVISIBLE.
     */
    private object ShowViewAction : Callback<android.view.View> {
        override fun call(view: android.view.View) {
            view.visibility = View.VISIBLE
        }
    }

    private object HideViewAction : Callback<android.view.View> {
        override fun call(view: android.view.View) {
            view.visibility = View.GONE
        }
    }
    
    /**
     * The left, right and microphone pairs are identical: show goes to full scale and opacity in
     * 150 ms, and hide goes to 20% scale and full transparency in 150 ms.
     */
    private object ShowLeftAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(1f).scaleY(1f).alpha(1f)
        }
    }
    
    private object HideLeftAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(0.2f).scaleY(0.2f).alpha(0f)
        }
    }
    
    private object ShowRightAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(1f).scaleY(1f).alpha(1f)
        }
    }
    
    private object HideRightAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(0.2f).scaleY(0.2f).alpha(0f)
        }
    }
    
    private object ShowMicrophoneAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(1f).scaleY(1f).alpha(1f)
        }
    }
    
    private object HideMicrophoneAnim : Func1<android.view.View, ViewPropertyAnimator> {
        override fun call(view: android.view.View): ViewPropertyAnimator {
            return view.animate().setDuration(150L).scaleX(0.2f).scaleY(0.2f).alpha(0f)
        }
    }
}
