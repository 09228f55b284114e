/*
 * A chat list item for a voice message. bindItem stores the message, rounds its audio length up to
 * whole seconds for the label, and shows the stop or play child depending on whether the shared
 * voiceRecordController is playing this message. onMeasure then widens the bubble in proportion to
 * those seconds, and onClick starts or stops playback through the same controller based on which
 * child is currently shown. Touches are all intercepted, so clicks and long clicks land on this
 * view rather than its children. Incoming messages of type "toOtherMyVoice" send a tracking event
 * when they are bound and when they are played.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.collection.arrayMapOf
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.media.AudioPlayer
import widget.VFrame_Anim
import widget.VText
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.MeasureSpecUtil
import app.ui.viewutil.ViewUtils

class ItemAudio @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle), View.OnClickListener, MessageItemCallback {

    /**
     * Whole seconds shown and used for width. A message without a duration resets it to 0.
     */
    private var duration = 0
    /**
     * Holds the play and stop children; which one is current decides what a click does. The stop
     * child's background is expected to be an AnimationDrawable.
     */
    private var audioAnim: VFrame_Anim? = null
    private var message: Message? = null
    var text: VText? = null
    var play: ImageView? = null
    var stop: ImageView? = null

    val messagesAct: MessagesAct
        get() = context as MessagesAct

    override fun onFinishInflate() {
        super.onFinishInflate()
        audioAnim = findViewById<VFrame_Anim>(R.id.audioAnim)
        text = findViewById<VText>(R.id.text)
        play = findViewById<ImageView>(R.id.play)
        stop = findViewById<ImageView>(R.id.stop)
        setOnClickListener(this)
        // Long clicks are handed to the enclosing ItemMessageBase, which builds the message's
        // long-click behavior.
        setOnLongClickListener { v -> ItemMessageBase.from(this@ItemAudio).onLongClick(v) }
    }

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        val audio = message.audio
        this.message = message
        if (audio?.duration != null) {
            // The value is rounded up and kept at least 1. For example, 2.1 s becomes 3 and 0.0 s
            // becomes 1, so the count is 0 only when there is no duration.
            duration = Math.ceil(audio.duration!!).toInt().coerceAtLeast(1)
        } else {
            duration = 0
        }
        val strDuration = duration.toString()

        // The unplayed dot lives in the parent row, not in this view. It is only shown for other
        // people's messages that have not been played yet.
        val parentView = parent as View
        val audioDot = parentView.findViewById<ImageView>(R.id.audio_dot)
        if (!message.isMe && audioDot != null) {
            ViewUtils.setVisibleOrHidden(audioDot, !message.played)
        }
        // Only the item whose clientID matches the controller's current one reflects live
        // playback; every other item shows play.
        if (message.clientID == messagesAct.voiceRecordController.clientId) {
            audioAnim!!.showChild(if (messagesAct.voiceRecordController.playState == AudioPlayer.PlayState.playing) stop else play)
            // The cast to AnimationDrawable may throw, and the exception is reported instead of
            // breaking the bind.
            try {
                if (messagesAct.voiceRecordController.playState == AudioPlayer.PlayState.playing) {
                    (stop!!.background as AnimationDrawable).start()
                } else {
                    (stop!!.background as AnimationDrawable).stop()
                }
            } catch (e: Exception) {
                BaseApplication.instance.reportError(e)
            }

        } else {
            audioAnim!!.showChild(play)
        }
        text!!.text = strDuration
        if (!message.isMe && message.msgType == "toOtherMyVoice") {
            EventTracker.sendModuleView("p_chatroom_view", "e_my_voice", arrayMapOf("other_uid" to message.senderID))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidthSize = (MeasureSpecUtil.getSpecSize(widthMeasureSpec) * 0.86f).toInt()
        val minWidth = DisplayUtil.dpToPx(80f)
        // For example, a 1000 px spec gives a cap of 860, and 80 dp at density 3 gives a minimum
        // of 240. Ten seconds then yields 240 + 10*620/50 = 364 px. At 50 seconds or more the
        // result is capped at 860. A spec size of 0 gives width 0.
        val maxWidth = minWidth + duration * (parentWidthSize - minWidth) / 50
        super.onMeasure(MeasureSpecUtil.makeExactMeasureSpec(Math.min(parentWidthSize, maxWidth)), heightMeasureSpec)
    }

    override fun onClick(v: View) {
        try {
            // The child shown is decided by bindItem, and this method only starts or stops the
            // stop image's animation, so the toggle depends on the last bind.
            if (audioAnim!!.currentChild === stop) {
                messagesAct.voiceRecordController.stopPlayback()
                (stop!!.background as AnimationDrawable).stop()
            } else {
                // Passes the whole bound message, so bindItem must have run before any click.
                messagesAct.voiceRecordController.playMessage(message!!)
                (stop!!.background as AnimationDrawable).start()
                if (!message!!.isMe) {
                    if (message?.msgType == "toOtherMyVoice") {
                        EventTracker.sendModuleClick("p_chatroom_view", "e_my_voice", arrayMapOf("other_uid" to message?.senderID))
                    }
                }
            }
        } catch (e: Exception) {
            BaseApplication.instance.reportError(e)
        }
    }

    /**
     * Item actions have no effect on audio bubbles.
     */
    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {

    }

    // Children never get touch events; this view handles clicks and long clicks itself.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    /**
     * Offers no extra menu entries.
     */
    override fun getMenuItems(): MutableList<Pair<String, Runnable>>? {
        return null
    }
}
