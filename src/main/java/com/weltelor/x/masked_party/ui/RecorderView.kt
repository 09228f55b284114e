/*
 * A FrameLayout that inflates the voice-recorder overlay and switches its icon, countdown,
 * mic-level meter and hint text to match the recording state passed to setRecordState. It has no
 * state of its own: it reads the recording and countdown flags from the hosting MaskGroupChatAct's
 * record controller and changes that activity's message bar and back icon. The TooShort state
 * shows a warning, then calls resetRecorder after 600 ms. resetRecorder clears the recording flag,
 * hides the overlay and restores the message bar. The view must therefore live inside a
 * MaskGroupChatAct.
 */
package com.weltelor.x.masked_party.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.weltelor.app.R
import com.weltelor.x.message.chat.VoiceRecordController
import com.weltelor.x.message.ui.RecordMicView
import com.garvolia.common.android.animation.AndroidUtils
import widget.VEditText
import widget.VFrame_Anim
import widget.VText
import app.ui.viewutil.ViewUtils

class RecorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // Attaching to this view makes the inflated children searchable through this.findViewById,
        // which every other method relies on.
        LayoutInflater.from(context).inflate(R.layout.messages_recorder, this, true)
        initViews()
    }

    private fun initViews() {
        // Setting a click listener also marks the view clickable, which is why the next line turns
        // clickability off again. Whenever the foreground is made clickable, the empty listener
        // swallows taps without acting on them.
        this.findViewById<FrameLayout>(R.id.recorderForeground).setOnClickListener {
        }
        this.findViewById<FrameLayout>(R.id.recorderForeground).isClickable = false
    }

    fun setRecordState(recordState: VoiceRecordController.RecordState): Unit {
        // States not listed leave the view unchanged.
        when (recordState) {
            VoiceRecordController.RecordState.MicPhone -> {
                // A running countdown takes priority over the plain mic display. If the countdown
                // flag is set while recording is false, showCountDown returns early and the view
                // stays as it was.
                if (chatAct.recordController().countingDown) {
                    this.showCountDown()
                } else {
                    this.findViewById<ImageView>(R.id.recorderPreparedImage).visibility = View.VISIBLE
                    this.findViewById<VText>(R.id.recorderPreparedCount).visibility = View.GONE
                    this.findViewById<RecordMicView>(R.id.recorderPreparedMicLevel).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.recorderSmallBack).visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.recorderPreparedImage).setImageResource(R.drawable.message_mic)
                    this.findViewById<VText>(R.id.recorderPreparedText).setText(R.string.MESSAGES_MOVE_UP_TO_CANCEL)
                    this.findViewById<VText>(R.id.recorderPreparedText).setTextSize(12.0f)
                }
            }

            VoiceRecordController.RecordState.CountDown -> {
                this.showCountDown()
            }

            // Cancel hides the level meter and the small back icon, then swaps in the cancel icon
            // and the release-to-cancel hint.
            VoiceRecordController.RecordState.Cancel -> {
                this.findViewById<ImageView>(R.id.recorderPreparedImage).visibility = View.VISIBLE
                this.findViewById<VText>(R.id.recorderPreparedCount).visibility = View.GONE
                this.findViewById<RecordMicView>(R.id.recorderPreparedMicLevel).visibility = View.GONE
                this.findViewById<ImageView>(R.id.recorderSmallBack).visibility = View.GONE
                this.findViewById<ImageView>(R.id.recorderPreparedImage)
                    .setImageResource(R.drawable.message_mic_cancel)
                this.findViewById<VText>(R.id.recorderPreparedText).setText(R.string.message_release_to_cancel)
                this.findViewById<VText>(R.id.recorderPreparedText).setTextSize(12.0f)
            }

            // TooShort uses the larger 16-point text for the warning, the same size the countdown
            // hint uses.
            VoiceRecordController.RecordState.TooShort -> {
                this.findViewById<ImageView>(R.id.recorderPreparedImage).visibility = View.VISIBLE
                this.findViewById<VText>(R.id.recorderPreparedCount).visibility = View.GONE
                this.findViewById<RecordMicView>(R.id.recorderPreparedMicLevel).visibility = View.GONE
                this.findViewById<ImageView>(R.id.recorderSmallBack).visibility = View.GONE
                this.findViewById<ImageView>(R.id.recorderPreparedImage)
                    .setImageResource(R.drawable.message_mic_warning)
                this.findViewById<VText>(R.id.recorderPreparedText).setText(R.string.message_mic_length_too_short)
                this.findViewById<VText>(R.id.recorderPreparedText).setTextSize(16.0f)
                // The reset is posted to the main thread and is never cancelled. It runs 600 ms
                // later even if another state arrives in the meantime.
                AndroidUtils.runOnMainThreadDelayed(Runnable {
                    resetRecorder()
                }, 600L)
            }
            else -> {
            }
        }

    }

    /**
     * Ends the recording session. It clears the controller's recording flag, hides the overlay,
     * makes the activity's back icon clickable again and disables the foreground.
     */
    fun resetRecorder() {
        chatAct.recordController().recording = false
        this.findViewById<VFrame_Anim>(R.id.recorderView).visibility = View.GONE
        // The safe call skips this step when the activity has no view with this id, because
        // findViewById then returns null.
        chatAct.findViewById<ImageView>(R.id.backIcon)?.isClickable = true
        this.findViewById<FrameLayout>(R.id.recorderForeground).isClickable = false
        // Focus goes back to the text field only when messageBar.imShowing is true.
        if (chatAct.messageBar.imShowing) {
            ViewUtils.requestFocusIfNeeded(chatAct.messageBar.findViewById<VEditText>(R.id.barCenterText))
        }
        // A hold-to-talk button left in the pressed state is released, and its label is restored.
        if (chatAct.messageBar.findViewById<VText>(R.id.barCenterAudio).isPressed) {
            chatAct.messageBar.findViewById<VText>(R.id.barCenterAudio).isPressed = false
            chatAct.messageBar.findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
        }
    }

    private fun showCountDown() {
        // With recording off, the countdown display is not shown and the previous display stays in
        // place.
        if (!chatAct.recordController().recording) {
            return
        }

        this.findViewById<RecordMicView>(R.id.recorderPreparedMicLevel).visibility = View.GONE
        this.findViewById<ImageView>(R.id.recorderPreparedImage).visibility = View.GONE
        this.findViewById<ImageView>(R.id.recorderPreparedImage).visibility = View.GONE
        this.findViewById<VText>(R.id.recorderPreparedCount).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.recorderSmallBack).visibility = View.GONE
        this.findViewById<VText>(R.id.recorderPreparedText).setText(R.string.message_will_stop_record)
        this.findViewById<VText>(R.id.recorderPreparedText).setTextSize(16.0f)
    }

    /**
     * The context is cast again on every access. If the view is created with a context that is not
     * a MaskGroupChatAct, each use throws ClassCastException.
     */
    private val chatAct: MaskGroupChatAct
        get() = context as MaskGroupChatAct
}
