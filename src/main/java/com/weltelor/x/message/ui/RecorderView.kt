/*
 * A voice-recording overlay that inflates its own layout and swaps which widgets are shown for
 * each recording state it is given. It reads and writes state on the host MessagesAct and its
 * voiceRecordController, so it only works when its context is a MessagesAct. The too-short warning
 * schedules a delayed reset, and the pendingReset field lets any later state update cancel that
 * reset. reset() hides the overlay and gives control back to the host's message bar.
 */
package com.weltelor.x.message.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.message.chat.VoiceRecordController
import com.garvolia.common.android.animation.AndroidUtils
import kotlinx.android.synthetic.main.messages_recorder.view.*
import widget.VEditText
import widget.VText
import app.ui.viewutil.ViewUtils

class RecorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot set to true, the layout's children become children of this
        // FrameLayout, which is where the synthetic view accessors used below find them.
        LayoutInflater.from(context).inflate(R.layout.messages_recorder, this, true)

        // This must run after inflation, because setupViews uses recorderForeground.
        setupViews()
    }

    // The foreground swallows clicks whenever it is made clickable.
    private fun setupViews() {
        recorderForeground.setOnClickListener(ClickNoOpListener)
        // setOnClickListener makes a view clickable, so clickable is turned off again here;
        // reset() also turns it off.
        recorderForeground.isClickable = false
    }

    // The reset scheduled by the too-short warning; any later state update makes it stale.
    private var pendingReset: Runnable? = null

    /**
     * Shows the widgets for the given state. Any state the when does not list changes nothing, but
     * it still cancels a pending too-short reset.
     */
    fun setRecordState(recordState: VoiceRecordController.RecordState) {
        // Clearing this first means a reset scheduled by an earlier TooShort will later find that
        // pendingReset is not itself, and so it will do nothing.
        pendingReset = null
        when (recordState) {
            VoiceRecordController.RecordState.MicPhone -> {
                // While the controller is counting down, the countdown view takes priority over
                // the plain microphone view.
                if (getMessagesAct().voiceRecordController.countingDown) {
                    showCountDown()
                    return
                }
                recorderPreparedImage.visibility = View.VISIBLE
                recorderPreparedCount.visibility = View.GONE
                recorderPreparedMicLevel.visibility = View.VISIBLE
                recorderSmallBack.visibility = View.VISIBLE
                recorderPreparedImage.setImageResource(R.drawable.message_mic)
                recorderPreparedText.setText(R.string.MESSAGES_MOVE_UP_TO_CANCEL)
                recorderPreparedText.setTextSize(12f)
            }
            VoiceRecordController.RecordState.CountDown -> {
                showCountDown()
            }
            VoiceRecordController.RecordState.Cancel -> {
                recorderPreparedImage.visibility = View.VISIBLE
                recorderPreparedCount.visibility = View.GONE
                recorderPreparedMicLevel.visibility = View.GONE
                recorderSmallBack.visibility = View.GONE
                recorderPreparedImage.setImageResource(R.drawable.message_mic_cancel)
                recorderPreparedText.setText(R.string.message_release_to_cancel)
                recorderPreparedText.setTextSize(12f)
            }
            // Uses a larger text size than the other states and hides itself again after a delay
            // unless another state arrives first.
            VoiceRecordController.RecordState.TooShort -> {
                recorderPreparedImage.visibility = View.VISIBLE
                recorderPreparedCount.visibility = View.GONE
                recorderPreparedMicLevel.visibility = View.GONE
                recorderSmallBack.visibility = View.GONE
                recorderPreparedImage.setImageResource(R.drawable.message_mic_warning)
                recorderPreparedText.setText(R.string.message_mic_length_too_short)
                recorderPreparedText.setTextSize(16f)
                val resetRunnable = object : Runnable {
                    override fun run() {
                        // Checks identity, not just null. For example, TooShort at 0 ms and again
                        // at 300 ms schedules two runnables. The first one fires at 600 ms, sees
                        // that the second one is now pending, and skips, so only the reset at 900
                        // ms happens.
                        if (pendingReset === this) {
                            pendingReset = null
                            reset()
                        }
                    }
                }
                pendingReset = resetRunnable
                // The delay is in milliseconds, and the runnable runs on the main thread.
                AndroidUtils.runOnMainThreadDelayed(resetRunnable, 600)

            }
            else -> {
            }
        }
    }

    /**
     * Ends the recording UI. It clears the controller's recording flag, re-enables the lock views,
     * and makes the foreground stop swallowing clicks.
     */
    fun reset() {
        getMessagesAct().voiceRecordController.recording = false
        recorderView.visibility = View.GONE
        getMessagesAct().recordLockedImage?.isClickable = true
        getMessagesAct().recordLockedLayout?.isClickable = true
        recorderForeground.isClickable = false
        // Focus goes back to the text field only while the message bar is showing it.
        if (getMessagesAct().messageBar.imShowing) {
            ViewUtils.requestFocusIfNeeded(getMessagesAct().messageBar.findViewById<VEditText>(R.id.barCenterText))
        }
        // Releases the hold-to-talk button and restores its label, but only if it was left
        // pressed.
        if (getMessagesAct().messageBar.findViewById<VText>(R.id.barCenterAudio).isPressed) {
            getMessagesAct().messageBar.findViewById<VText>(R.id.barCenterAudio).isPressed = false
            getMessagesAct().messageBar.findViewById<VText>(R.id.barCenterAudio).setText(R.string.message_hold_to_talk)
        }
    }

    private fun showCountDown() {
        // Outside the record area this returns without touching any widget, so the previous
        // state's views stay on screen.
        if (!getMessagesAct().voiceRecordController.inRecordArea) {
            return
        }
        recorderPreparedMicLevel.visibility = View.GONE
        recorderPreparedImage.visibility = View.GONE
        recorderPreparedImage.visibility = View.GONE
        recorderPreparedCount.visibility = View.VISIBLE
        recorderSmallBack.visibility = View.GONE
        recorderPreparedText.setText(R.string.message_will_stop_record)
        recorderPreparedText.setTextSize(16f)
    }

    private fun getMessagesAct(): MessagesAct {
        // Throws ClassCastException if the view was created with a context that is not a
        // MessagesAct.
        return context as MessagesAct
    }

    private object ClickNoOpListener : OnClickListener {
        override fun onClick(view: View?) {
        }
    }
}
