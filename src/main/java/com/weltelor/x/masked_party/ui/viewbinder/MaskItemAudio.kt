/*
 * Shows a voice message as a duration label next to a play or stop icon, and hands taps to the
 * hosting activity's audio view model. bind stores the message and its rounded-up duration. It
 * shows the stop icon, with its animation running, only when this message is the one the view
 * model tracks and the player is playing. onMeasure widens the row from the stored duration, so
 * bind must run before measuring. Touches never reach the children, and a click starts or stops
 * playback depending on which icon is showing.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.media.AudioPlayer
import kotlin.math.ceil
import widget.VFrame_Anim
import widget.VText
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.MeasureSpecUtil

class MaskItemAudio @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr),
    MaskItemContent, View.OnClickListener {

    /**
     * The view's context is cast to the activity, so using this view under any other context
     * throws ClassCastException.
     */
    val chatAct: MaskGroupChatAct
        get() = (context as MaskGroupChatAct)

    private var audioAnim: VFrame_Anim? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        audioAnim = findViewById(R.id.audioAnim)
        text = findViewById(R.id.text)
        play = findViewById(R.id.play)
        stop = findViewById(R.id.stop)

        // The child views are only looked up here, and bind and onClick dereference them with !!,
        // so the layout must contain all four ids.
        setOnClickListener(this)
        // Returning true marks the long press as handled, so a long press does not also fire
        // onClick.
        setOnLongClickListener { true }
    }

    override val actions: List<Pair<String, Runnable>>?
        get() = null

    override fun bind(lifecycleOwner: LifecycleOwner, message: RoomMessage.CommonMsgInfo, position: Int) {
        val audio = message.audio
        this.message = message
        if (audio != null) {
            // Rounding up turns 2.3 s into 3. A 0.4 s clip becomes 1 through coerceAtLeast. When
            // audio is null, duration keeps its previous value.
            duration = ceil(audio.duration).toInt()
                .coerceAtLeast(1)
        }
        val durationText = "" + duration
        // A row shows the stop state only when its clientId matches the one the view model is
        // currently tracking.
        if (message.clientId == chatAct.audioMessageVM.currentClientId) {
            audioAnim!!.showChild(
                if (chatAct.audioMessageVM.playerState == AudioPlayer.PlayState.playing) stop else play
            )
            try {
                // The stop icon's background is cast to AnimationDrawable, and a failed cast is
                // reported instead of crashing the row.
                if (chatAct.audioMessageVM.playerState == AudioPlayer.PlayState.playing) (stop!!.background as AnimationDrawable).start() else (stop!!.background as AnimationDrawable).stop()
            } catch (e: java.lang.Exception) {
                BaseApplication.instance.reportError(e)
            }
        } else {
            audioAnim!!.showChild(play)
        }
        text!!.setText(durationText)
    }

    var text: VText? = null
    var play: ImageView? = null
    var stop: ImageView? = null

    private var message: RoomMessage.CommonMsgInfo? = null
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val specWidth = MeasureSpecUtil.getSpecSize(widthMeasureSpec)
            // Example: a 1000 px spec gives maxWidth 860. If minWidth is 240 px, a duration of 10
            // gives 240 + 10*620/50 = 364 px, and a duration of 60 gives 984, which is capped to
            // 860. The division is integer division.
            val maxWidth = (specWidth * 0.86f).toInt()
            val minWidth = DisplayUtil.dpToPx(80f)
            // 宽度随时长线性增长，50 秒及以上占满
            super.onMeasure(
                MeasureSpecUtil.makeExactMeasureSpec(
                    maxWidth.coerceAtMost(
                        minWidth + duration * (maxWidth - minWidth) / 50
                    )
                ), heightMeasureSpec
            )
        }
    }

    private var duration = 0

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true //拦截子 View 的触摸事件
    }

    override fun onClick(v: View) {
        try {
            // The visible child stands for the play state: stop showing means the message is
            // playing, so a tap stops it; otherwise the stored message is played.
            if (audioAnim!!.currentChild === stop) {
                chatAct.audioMessageVM.stopPlayback()
                (stop!!.background as AnimationDrawable).stop()
            } else {
                message?.let {
                    chatAct.audioMessageVM.playVoiceMessage(it)
                }
                (stop!!.background as AnimationDrawable).start()
            }
        } catch (e: Exception) {
            BaseApplication.instance.reportError(e)
        }
    }


}
