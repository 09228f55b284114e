/*
 * A message input bar for the masked-party video chat screen that moves between four keyboard
 * states: hidden, emoji panel, soft-keyboard text input and media panel. Button clicks and
 * internal calls all go through switchKeyboardState, which shows the activity's emoji keyboard or
 * a media grid inflated on first use into hiddenSlideOut. It then animates the bar's translationY
 * and the activity's list_child height together. The bar must be hosted by
 * MaskedPartyVideoChatAct, which it calls to send text and images, show the emoji panel, scroll
 * the list and open the picker. imShowing is only read here, so code outside must keep it in step
 * with the real soft keyboard. The right-hand slot swaps between the send and media buttons as the
 * text changes.
 */
package com.weltelor.x.masked_party.ui

import android.Manifest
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.functions.Callback
import common.functions.Func1
import com.weltelor.app.R
import com.weltelor.x.message.keyboard.MediaItemData
import com.weltelor.x.message.keyboard.MediaItemViewBinder
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.tantanx.camear.CameraActivity
import com.tantanx.camear.callback.CameraCallback
import io.reactivex.functions.Action
import app.ui.viewutil.ViewUtils
import kotlin.reflect.KClass
import me.drakeet.multitype.MultiTypeAdapter
import widget.VEditText
import widget.VFrame
import widget.VFrame_Anim
import widget.VFrame_NoIntercept
import widget.VText
import java.io.File

class MaskedPartyVideoChatMessageBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds one of the STATE_ constants and is assigned only at the very end of
     * switchKeyboardState, so during a transition it still holds the old state, which the early
     * return and the delayed check depend on.
     */
    var keyboardState = STATE_HIDDEN //当前键盘状态
    var imShowing = false //当前键盘是否显示

    private var previousKeyboardState = STATE_HIDDEN//上一个按钮状态

    private var interceptTouch = false

    fun setIsInterceptEvent(isInterceptEvent: Boolean) {
        interceptTouch = isInterceptEvent
    }

    /**
     * While interceptTouch is true the bar claims every touch itself, so no child button or the
     * edit field receives any.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interceptTouch) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * The cast throws ClassCastException if the bar is inflated with any other context.
     */
    private val act: MaskedPartyVideoChatAct
        get() = context as MaskedPartyVideoChatAct
    /**
     * Looked up again on each access rather than cached.
     */
    private val inputMethodManager: InputMethodManager
        get() = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // 用于存储当前的输入文本内容
    private var inputText: String? = null

    val barCenterText: VEditText
        get() = this.findViewById(R.id.barCenterText)


    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        //底部表情按钮
        findViewById<View>(R.id.barEmoji).setOnClickListener {
            // The emoji button opens the emoji panel from any other state; -1 is a placeholder
            // height because non-input states measure hiddenSlideOut instead. Pressing it again
            // while emoji is open brings up the soft keyboard.
            if (keyboardState != STATE_EMOJI) {
                switchKeyboardState(STATE_EMOJI, -1)
            } else {
                //显示软键盘
                showSoftKeyboard()
            }
            // The left slot swaps to the keyboard icon (barInput) so the user can return to
            // typing, and the center returns to the text container.
            val barInput = findViewById<ImageView>(R.id.barInput)
            this.animateLeftPanel(barInput)
            this.animateCenterPanel(findViewById<View>(R.id.barCenterTextContainer))
        }

        //底部"+"按钮
        findViewById<View>(R.id.barMedia).setOnClickListener {
            // Same toggle as the emoji button, but for the media panel; the left slot goes back to
            // the emoji button.
            if (keyboardState != STATE_MEDIA) {
                this.switchKeyboardState(STATE_MEDIA, -1)
            } else {
                // 显示软键盘
                showSoftKeyboard()
            }
            this.animateCenterPanel(findViewById<View>(R.id.barCenterTextContainer))
            this.animateLeftPanel(findViewById<View>(R.id.barEmoji))
        }

        //底部键盘按钮
        findViewById<View>(R.id.barInput).setOnClickListener {
            //显示软键盘
            showSoftKeyboard()
        }

        //底部发送按钮
        findViewById<View>(R.id.barSend).setOnClickListener {
            //---发送文本消息---
            val text = findViewById<VEditText>(R.id.barCenterText).text.toString()
            // Leading and trailing whitespace is dropped, so a field holding only spaces gets a
            // toast instead of a send, and the trimmed text is what gets sent.
            val content = text.trim()
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShortToast("不允许发送空白内容")
                return@setOnClickListener
            }
            act.sendText(content)
        }

        // OR-ing keeps the layout's input class and only adds the multi-line flag; with
        // IME_ACTION_NONE the Enter key inserts a newline, and the field grows to at most 5 lines.
        findViewById<VEditText>(R.id.barCenterText).inputType = findViewById<VEditText>(R.id.barCenterText).inputType or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
        findViewById<VEditText>(R.id.barCenterText).imeOptions = EditorInfo.IME_ACTION_NONE
        findViewById<VEditText>(R.id.barCenterText).maxLines = 5
        findViewById<VEditText>(R.id.barCenterText).setHintTextColor(resources.getColor(R.color.text_color_grey))

        // This click only sends a tracking event; focus and the keyboard come from the edit
        // field's default handling.
        findViewById<VEditText>(R.id.barCenterText).setOnClickListener(DatingInputClickListener)

        //底部输入框输入时改变后续控件状态
        findViewById<VEditText>(R.id.barCenterText).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 当文本改变时，更新inputText
                inputText = findViewById<VEditText>(R.id.barCenterText).text.toString()
                if (inputText != null) {
                    // Any non-empty text, even a single space, shows the send button; an empty
                    // field shows the media button again.
                    if (inputText!!.isNotEmpty()) {
                        showRightPanel(findViewById(R.id.barSend))
                    } else {
                        showRightPanel(findViewById(R.id.barMedia))
                    }
                } else {
                    hideRightPanel()
                }
            }
        })
        // Consumes every touch on barCenterAudio, so that view never reacts to touches.
        findViewById<VText>(R.id.barCenterAudio).setOnTouchListener(TouchConsumeListener)
    }

    //显示左侧按钮
    private fun animateLeftPanel(view: View) {
        // Hands barLeft the target view plus the 150 ms grow and shrink animators defined below.
        findViewById<VFrame_Anim>(R.id.barLeft).switchAnimated(view, ShowViewAnimFunc, HideViewAnimFunc)
    }

    //切换中间视图
    private fun animateCenterPanel(view: View) {
        val barCenter: VFrame_Anim = findViewById(R.id.barCenter)
        // Uses the plain VISIBLE/GONE callbacks, so the center swap is not animated.
        barCenter.switchVisibility(view, ShowViewAction, HideViewAction)

    }

    //显示右侧按钮
    fun showRightPanel(view: View?) {
        // Visibility is reset first because hideRightPanel leaves the slot INVISIBLE.
        findViewById<VFrame_Anim>(R.id.barRight).visibility = VISIBLE
        findViewById<VFrame_Anim>(R.id.barRight).switchAnimated(view, ShowRightAnimFunc, HideRightAnimFunc)
    }

    //隐藏右侧按钮但不消失
    fun hideRightPanel() {
        // INVISIBLE keeps the slot's layout space so the rest of the bar does not shift.
        findViewById<VFrame_Anim>(R.id.barRight).visibility = INVISIBLE
    }

    //动画切换键盘状态
    fun switchKeyboardState(keyboardState: Int, keyboardHeight: Int) {

        // 目标状态为隐藏、当前为输入框状态且软键盘显示时，只隐藏软键盘
        if (keyboardState == STATE_HIDDEN && this.keyboardState == STATE_INPUT && imShowing) {

            // Returning here leaves keyboardState at STATE_INPUT and leaves the bar's translation
            // and the list height untouched.
            hideKeyboardIfShown()
            return
        }

        // Emoji and input states both need barCenterText focused; media and hidden do not request
        // focus.
        if (keyboardState == STATE_EMOJI || keyboardState == STATE_INPUT) {
            //请求焦点
            ViewUtils.requestFocusIfNeeded(findViewById(R.id.barCenterText))
        }

        // Only STATE_INPUT uses the caller's height; every other target uses hiddenSlideOut's
        // current measured height. For example, the emoji button passes -1, which becomes a panel
        // height such as 600, so the bar rises 600 px.
        var keyboardToShowHeight: Int = keyboardHeight
        if (keyboardState != STATE_INPUT) {
            keyboardToShowHeight = findViewById<FrameLayout>(R.id.hiddenSlideOut).height
        }

        if (keyboardState == STATE_INPUT) {
            //左侧显示表情按钮
            animateLeftPanel(findViewById<ImageView>(R.id.barEmoji))

            // After 300 ms both slide-out panels are hidden, but only if the state is still
            // STATE_INPUT, so switching to emoji or media within the delay keeps them on screen.
            act.runDelayed(Action {
                if (this@MaskedPartyVideoChatMessageBar.keyboardState == STATE_INPUT) {
                    act.keyboard?.let { ViewUtils.setVisibleOrHidden(it, false) }
                    ViewUtils.setVisibleOrHidden(findViewById(R.id.hiddenSlideOut), false)
                }
            }, 300)
        } else if (keyboardState == STATE_EMOJI || keyboardState == STATE_MEDIA) {
            findViewById<FrameLayout>(R.id.hiddenSlideOut).visibility = VISIBLE
        }

        // this.keyboardState is still the old state here, so leaving input for hidden is the only
        // case that hides the emoji keyboard in this chain.
        if (keyboardState == STATE_HIDDEN && this.keyboardState == STATE_INPUT) {
            //隐藏进度ui
            act.keyboard?.let { ViewUtils.setVisibleOrHidden(it, false) }
        } else if (keyboardState == STATE_EMOJI) {//keyboardState==STATE_EMOJI
            // 显示进度条
            act.showEmojiPanel()
            // Only one of the two panels is left visible: the emoji keyboard is shown and the
            // media grid, if it exists, is hidden.
            ViewUtils.setVisibleOrHidden(act.keyboard, true)
            this.mediaView?.let { ViewUtils.setVisibleOrHidden(it, false) }

        } else if (keyboardState == STATE_MEDIA) {//keyboardState==STATE_MEDIA
            // Inflates the media grid on first use and refills its items on every open.
            ensureMediaView()
            act.keyboard?.let { ViewUtils.setVisibleOrHidden(it, false) }

            // 显示媒体选择界面
            ViewUtils.setVisibleOrHidden(this.mediaView, true)
        }

        val interpolator = PolynomialInterpolator()
        // list_parent gives the full available height; subtracting the panel height gives the open
        // height. For example, a parent of 1800 and a panel of 600 animate list_child to 1200
        // while the bar moves up 600.
        val listViewNewHeight = act.findViewById<VFrame>(R.id.list_parent).height

        val openListHeight = listViewNewHeight - keyboardToShowHeight

        val listener: ValueAnimator.AnimatorUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int

            // Read before it is overwritten, so it holds the previous frame's height and the
            // comparison below detects shrinking.
            val currentMessageListHeight: Int = act.findViewById<VFrame_NoIntercept>(R.id.list_child).layoutParams.height
            act.findViewById<VFrame_NoIntercept>(R.id.list_child).layoutParams.height = currentValue
            act.findViewById<VFrame_NoIntercept>(R.id.list_child).requestLayout()

            // Scrolls to the bottom only while the list is shrinking, not while it grows back.
            if (currentMessageListHeight > currentValue) {
                // 消息列表高度降低
                act.scrollToBottom()
            }
        }

        // Both animations run together over 280 ms and start from list_child's current height, so
        // an interrupted transition continues from where it stopped.
        if (keyboardState != STATE_HIDDEN) { //输入栏上移，列表高度缩小
            AnimationHelper.animatorSet(true, interpolator, 280,
                    AnimationHelper
                            .ofFloat(this, "translationY", -keyboardToShowHeight.toFloat()),
                    AnimationHelper.ofInt(listener, null, act.findViewById<VFrame_NoIntercept>(R.id.list_child).height, openListHeight))
                    .start()
        } else { //输入栏复位，列表恢复原高度

            // Resets the bar to translation 0 and grows the list back to the full parent height.
            AnimationHelper.animatorSet(true, interpolator, 280,
                    AnimationHelper.ofFloat(this, "translationY", 0F),
                    AnimationHelper.ofInt(listener, null, act.findViewById<VFrame_NoIntercept>(R.id.list_child).height, listViewNewHeight))
                    .start()
        }

        //根据目标状态切换软键盘
        if (keyboardState != STATE_INPUT) {
            //隐藏软键盘
            hideKeyboardIfShown()
        } else {
            //显示软键盘
            showSoftKeyboard()
        }

        //根据输入内容切换右侧按钮
        if (keyboardState != STATE_HIDDEN) {
            // Trims before testing, unlike afterTextChanged, so whitespace-only text does not
            // bring back the send button here; in the media state the right slot is left
            // unchanged.
            val hasText = if (findViewById<VEditText>(R.id.barCenterText).text.toString().trim().isNotEmpty()) {
                true
            } else {
                false
            }
            if (hasText && keyboardState != STATE_MEDIA) showRightPanel(findViewById(R.id.barSend))
        } else {
            //左侧显示表情按钮
            animateLeftPanel(findViewById<ImageView>(R.id.barEmoji))
        }

        //记录之前状态
        this.previousKeyboardState = this.keyboardState
        // Stored last so every check above compared the target against the old state.
        this.keyboardState = keyboardState
    }

    /**
     * States are compared by plain equality; any other value skips the panel branches but still
     * animates open using hiddenSlideOut's height.
     */
    companion object {
        const val STATE_HIDDEN: Int = 0 //隐藏键盘状态
        const val STATE_EMOJI: Int = 1 //表情键盘状态
        const val STATE_INPUT: Int = 2 //输入框状态
        const val STATE_MEDIA: Int = 3 //多媒体发送键盘（图片，摄像头）

        private const val TAG = "MaskedPartyVideoChatMessageBar"
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this runs before the
     * media fields declared further down are set to null.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.messages_bar_masked_party_video, this, true)
        initListeners()
    }

    private object ShowViewAction : Callback<View> {
        override fun call(view: View) {
            view.visibility = VISIBLE
        }
    }

    /**
     * GONE removes the view from layout, so the remaining center child takes its space.
     */
    private object HideViewAction : Callback<View> {
        override fun call(view: View) {
            view.visibility = GONE
        }
    }

    private object ShowViewAnimFunc : Func1<View, ViewPropertyAnimator> {
        override fun call(view: View): ViewPropertyAnimator {
            return view.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1f)
        }
    }

    /**
     * Shrinks the view to 20% scale and fades it out over 150 ms; the show function restores scale
     * 1 and alpha 1.
     */
    private object HideViewAnimFunc : Func1<View, ViewPropertyAnimator> {
        override fun call(view: View): ViewPropertyAnimator {
            return view.animate().setDuration(150).scaleX(0.2f).scaleY(0.2f).alpha(0f)
        }
    }

    private object ShowRightAnimFunc : Func1<View, ViewPropertyAnimator> {
        override fun call(view: View): ViewPropertyAnimator {
            return view.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1f)
        }
    }

    private object HideRightAnimFunc : Func1<View, ViewPropertyAnimator> {
        override fun call(view: View): ViewPropertyAnimator {
            return view.animate().setDuration(150).scaleX(0.2f).scaleY(0.2f).alpha(0f)
        }
    }

    /**
     * Only records a tracking event with these fixed page and element names.
     */
    private object DatingInputClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventTracker.sendModuleClick("p_maskchat_chatroom_date", "e_maskchat_chatroom_dating_input")
        }
    }
    private object TouchConsumeListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // 总是返回true表示消费此事件，阻止其继续传递
            return true
        }
    }

    /**
     * These initializers run after the init block, so anything init assigned to them would be
     * reset to null; all three are filled by ensureMediaView.
     */
    private var mediaView: View? = null
    private var recyclerView: RecyclerView? = null
    private var mediaAdapter: MultiTypeAdapter? = null

    /**
     * Every position and item maps to the same binder class, so the grid has a single view type.
     */
    private object ChatItemTypeSelector : (Int, MediaItemData) -> KClass<MediaItemViewBinder> {
        override fun invoke(position: Int, item: MediaItemData): KClass<MediaItemViewBinder> {
            return MediaItemViewBinder::class
        }
    }

    private fun ensureMediaView() {
        if (mediaView == null) {
            // inflate 布局
            mediaView = act.layoutInflater.inflate(R.layout.messages_media, findViewById<FrameLayout>(R.id.hiddenSlideOut), false)
            // 添加到容器中
            findViewById<FrameLayout>(R.id.hiddenSlideOut).addView(mediaView)
            setupMediaRecycler()
        }
        populateMediaList()
    }

    private fun populateMediaList() {
        val items = ArrayList<MediaItemData>()
        // The grid has a single picture item: tapping it asks for storage permission before
        // opening the picker, closes the panel, then restores the send button, because switching
        // to hidden does not update the right slot.
        items.add(MediaItemData(
                R.drawable.keyboard_message_media_picture_white,
                R.drawable.tf_rect_rounded_grey2,
                "图片") {
            // 点击事件
            openGalleryPicker()
            switchKeyboardState(STATE_HIDDEN, -1)
            showSendButtonIfText()
        })
        // Safe calls tolerate a missing adapter, but setupMediaRecycler always runs before the
        // first fill.
        mediaAdapter?.items = items
        mediaAdapter?.notifyDataSetChanged()
    }

    private fun setupMediaRecycler() {
        recyclerView = mediaView!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns per row.
        recyclerView!!.layoutManager = GridLayoutManager(context, 3)
        mediaAdapter = MultiTypeAdapter()
        mediaAdapter!!.register(MediaItemData::class.java)
                .to(MediaItemViewBinder())
                .withClassLinker { position, item -> ChatItemTypeSelector(position, item).java }
        recyclerView!!.adapter = mediaAdapter
    }

    private fun showSendButtonIfText() {
            val text = findViewById<VEditText>(R.id.barCenterText).text.toString()
            // Checks untrimmed text, so whitespace alone still brings back the send button here.
            if (text.isNotEmpty()) {
                showRightPanel(findViewById(R.id.barSend))
            }
        }

    private fun requestCameraPermission() {
        PermissionUtils.requestPermissions(act, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(result: Boolean) {
                if (result) {
                    this@MaskedPartyVideoChatMessageBar.openCamera()
                }
            }
        }, false, false)
    }

    private fun openCamera() {
        val intent = Intent(act, CameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        CameraActivity.cameraCallback = object : CameraCallback {
            override fun onSuccess(path: Any) {
                EventTracker.sendModuleClick("p_chatroom_takenphoto_view", "e_taken_sendphoto_button")
                CameraActivity.cameraCallback = null
                act.sendImage(File(path.toString()))
            }

            override fun onError(fromPage: String?, resultCode: Int, data: String?) {
                CameraActivity.cameraCallback = null
            }
        }
        act.startActivity(intent)
    }

    private fun openGalleryPicker() {
        PermissionUtils.requestPermissions(act, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        ), object : PermissionUtils.PermissionResultListener {
            // The picker opens only on a grant; a denial does nothing further.
            override fun onPermissionResult(result: Boolean) {
                if (result) {
                    act.startMediaPicker()
                }
            }
        }, false, false)
    }

    private fun hideKeyboardIfShown() {
        // Relies on imShowing being current; if it is stale, the keyboard is not hidden.
        if (imShowing) {
            hideSoftKeyboard(findViewById<VEditText>(R.id.barCenterText))
        }
    }

    private fun showSoftKeyboard() {
        //请求焦点
        ViewUtils.requestFocusIfNeeded(findViewById(R.id.barCenterText))
        //显示软键盘
        if (!imShowing) {
            // Focus is requested first so the input method has a focused view to attach to; the
            // call is skipped when imShowing already reports the keyboard as shown.
            inputMethodManager.showSoftInput(findViewById(R.id.barCenterText), 0)
        }
    }

    private fun hideSoftKeyboard(view: View): Boolean {
        // Also sets the window's soft input mode to hidden, which stays in effect for the window
        // after this call; the returned boolean is ignored by hideKeyboardIfShown.
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
