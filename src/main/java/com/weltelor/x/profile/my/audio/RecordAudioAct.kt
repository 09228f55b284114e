/*
 * Runs a screen where the user records a voice clip by holding a microphone button, plays it back,
 * records it again and uploads it. Recording, countdown, upload and file handling are left to
 * VoiceRecordViewModel, and the activity redraws its recorder overlay from that view model's
 * LiveData streams. Touches start a recording here, but once viewModel.isRecording is true they go
 * to the view model's touchListener. A finished voice returns to the caller as the VOICE_EXTRA
 * result, unless the screen was opened from the recommend guide, where the view model saves it to
 * the profile instead.
 */
package com.weltelor.x.profile.my.audio

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Audio
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.dating.ui.VoiceCallAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.my.audio.VoiceRecordViewModel.RecordState
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.StatusBarUtils
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.util2.Strings
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.activity_audio_add.*
import kotlin.random.Random
import rx.functions.Action1
import app.ui.viewutil.ViewUtils

class RecordAudioAct : BaseActivity() {

    /**
     * Assigned in bindViewModel during onCreate, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VoiceRecordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.activity_audio_add)
        bindViewModel()
        // Must run after bindViewModel, which creates the view model it writes to, and before
        // setupViews and any pageName call, which read savedAudio and viewModel.from.
        loadIntentData()
        setupViews()
        observeViewModel()
        EventTracker.sendModuleView(pageName(), "e_record_voice_popup")
    }

    private fun bindViewModel() {
        this.viewModel = getViewModel<VoiceRecordViewModel>(VoiceRecordViewModel::class.java)
        viewModel.attach(this)
    }

    private fun loadIntentData() {
        // Stays null when the caller passed no audio, because newIntent leaves the extra out for a
        // null audio; setupViews then shows the record prompt instead of the playback panel.
        viewModel.savedAudio = intent.getParcelableExtra(VOICE_EXTRA)
        viewModel.from = intent.getStringExtra(FROM_EXTRA)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        // Picks the starting panel: an existing recording opens on playback, otherwise on the
        // hold-to-record prompt; the !! is covered by this null check.
        if (this.viewModel.savedAudio == null) {
            audioLayout.visibility = View.GONE
            reorderLayout.visibility = View.VISIBLE
        } else {
            audioLayout.visibility = View.VISIBLE
            reorderLayout.visibility = View.GONE
            playAudioLayout.bindAudio(this.viewModel.savedAudio!!)
        }

        closeButton.setOnClickListener {
            onCloseRequested()
            EventTracker.sendModuleClick(pageName(), "e_record_voice_close_button")
        }
        // The listener returns true for every event, which keeps the whole gesture here; consuming
        // ACTION_DOWN is what lets the matching MOVE, UP and CANCEL events arrive at all.
        microPhoneLayout.setOnTouchListener { view, event ->
            if (!viewModel.isRecording) {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    EventTracker.sendModuleClick(pageName(), "e_record_voice_button")
                    // Recording is not possible while a voice or video call is running
                    if (VoiceCallAct.isInCall()) {
                        ToastUtil.showLongToast(Strings.getString(R.string.tip_voice_is_calling))
                        // The blocked ACTION_DOWN is still consumed, so the gesture's later events
                        // reach this listener and, with isRecording still false, fall into the
                        // UP/CANCEL branch.
                        return@setOnTouchListener true
                    }
                    if (VideoChatActivity.isAlive()) {
                        ToastUtil.showLongToast(App.me.getString(R.string.tip_videochat_is_calling))
                        return@setOnTouchListener true
                    }
                    // Later events of this gesture go to the view model's touchListener only once
                    // viewModel.isRecording is true; until then UP and CANCEL land in the branch
                    // below.
                    viewModel.startRecord(this)
                    audioRipple.startAnimation()
                    audioCircleBg.isPressed = true
                    recordAudioText.text = getString(R.string.release_to_stop)
                } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    audioCircleBg.isPressed = false
                    audioRipple.reset()
                    // When the view model reports a cancelled recording, the prompt text is left
                    // unchanged here.
                    if (!viewModel.isCancelled) {
                        recordAudioText.text = getString(R.string.hold_to_record)
                    }
                }
            } else {
                // While recording, the view model decides whether this touch ends the recording
                val recordingEnded = viewModel.touchListener.call(view, event)
                if (recordingEnded) {
                    audioCircleBg.isPressed = false
                    audioRipple.reset()
                    recordAudioText.text = getString(R.string.hold_to_record)
                }
            }
            true
        }
        playAudioLayout.setOnClickAction {
            EventTracker.sendModuleClick(pageName(), "e_record_voice_play_button")
        }
        reRecord.setOnClickListener {
            audioLayout.visibility = View.GONE
            reorderLayout.visibility = View.VISIBLE
            confirmRecord.visibility = View.GONE
            recordAudioText.text = getString(R.string.hold_to_record)
            viewModel.pauseOtherAudio()
            viewModel.deleteLocalVoice()
            EventTracker.sendModuleClick(pageName(), "e_record_voice_rerecord_button")
        }
        // Upload starts only from this button, which stays hidden until voiceResult delivers a new
        // recording.
        ViewUtils.onClick(confirmRecord, Action1<View> {
            viewModel.uploadVoice()
            EventTracker.sendModuleClick(pageName(), "e_record_voice_complete_button")
        })

        // Start with a random topic hint and cycle through them on tap
        var index = Random.nextInt(viewModel.hints.size)
        recorderTextTip.text = viewModel.hints[index]
        changeTextLayout.setOnClickListener {
            index = (index + 1) % viewModel.hints.size
            recorderTextTip.text = viewModel.hints[index]
            EventTracker.sendModuleClick(pageName(), "e_record_voice_topic_button")
        }
    }

    private fun observeViewModel() {
        // Clears the recording flag and hides the overlay; unlike resetRecordingUi it never resets
        // the prompt text.
        viewModel.finishEvent.observe(this, Observer<Unit> {
            viewModel.isRecording = false
            recorderView.visibility = View.GONE
            closeButton.isClickable = true
            if (audioCircleBg.isPressed) {
                audioCircleBg.isPressed = false
            }
            audioRipple.reset()
        })
        viewModel.countdownText.observe(this, Observer<String> {
            // The safe call skips the update when the countdown view is absent; the suffix is
            // appended to each countdown value.
            recorderPreparedCount?.text = it + "秒"
        })
        viewModel.state.observe(this, Observer<RecordState> {
            when (it) {
                // The countdown hint appears both in the CountDown state and in MicPhone while a
                // countdown runs; showWillStopHint does nothing unless the mic is active.
                RecordState.CountDown -> showWillStopHint()
                RecordState.MicPhone -> {
                    if (viewModel.isCountingDown) {
                        showWillStopHint()
                    } else {

                        recorderPreparedImage.visibility = View.VISIBLE
                        recorderPreparedCount.visibility = View.GONE
                        recorderPreparedMicLevel.visibility = View.VISIBLE
                        recorderSmallBack.visibility = View.VISIBLE
                        recorderPreparedImage.setImageResource(R.drawable.message_mic)
                        recorderPreparedText.setText(R.string.MESSAGES_MOVE_UP_TO_CANCEL)
                        recorderPreparedText.setTextSize(12f)
                    }
                }
                RecordState.Cancel -> {
                    recorderPreparedImage.visibility = View.VISIBLE
                    recorderPreparedCount.visibility = View.GONE
                    recorderPreparedMicLevel.visibility = View.GONE
                    recorderSmallBack.visibility = View.GONE
                    recorderPreparedImage.setImageResource(R.drawable.message_mic_cancel)
                    recorderPreparedText.setText(R.string.message_release_to_cancel)
                    recorderPreparedText.setTextSize(12f)
                }
                // The warning stays for 1000 ms, and then resetRecordingUi returns the screen to
                // idle.
                RecordState.TooShort -> {
                    recorderPreparedImage.visibility = View.VISIBLE
                    recorderPreparedCount.visibility = View.GONE
                    recorderPreparedMicLevel.visibility = View.GONE
                    recorderSmallBack.visibility = View.GONE
                    recorderPreparedImage.setImageResource(R.drawable.message_mic_warning)
                    recorderPreparedText.setText(R.string.message_mic_length_too_short)
                    recorderPreparedText.textSize = 16f
                    runDelayed(
                        Action {
                        resetRecordingUi()
                    }, 1000L)
                }
                else -> {}
            }
        })
        viewModel.progress.observe(this, Observer<Int> {
            recorderPreparedMicLevel.setAmplitude(it)
            // Maps amplitude to ripple fill: 400 gives 0.08 + 400 / 1600 = 0.33, and anything
            // above 1600 is fixed at 0.58; the float divisor avoids integer division.
            val p = when {
                it > 1600 -> 0.58f
                else -> 0.08f + it / 1600f
            }
            audioRipple.setFillOutRate(p)
        })
        // A new recording switches to the playback panel and reveals confirmRecord, the only
        // upload entry besides the close dialog.
        viewModel.voiceResult.observe(this, Observer<Audio> {
            audioLayout.visibility = View.VISIBLE
            reorderLayout.visibility = View.GONE
            playAudioLayout.bindAudio(it)
            clickPlayAudioText.text = getString(R.string.click_to_play_audio)
            confirmRecord.visibility = View.VISIBLE
        })
        // Pauses playback whenever the activity pauses, so audio does not keep playing in the
        // background.
        this.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                viewModel.pauseOtherAudio()
            }
        })
        // Returns early when savedAudio is null. From the recommend guide the view model saves to
        // the profile and the activity stays open; on any other path the audio goes back as the
        // result and the screen closes.
        viewModel.closeEvent.observe(this, Observer<Unit> {
            val audio = viewModel.savedAudio ?: return@Observer
            if (viewModel.from == FROM_RECOMMEND_GUIDE) {
                viewModel.saveVoiceToProfile()
            } else {
                viewModel.onVoiceSaved()
                val i = Intent()
                i.putExtra(VOICE_EXTRA, audio)
                setResult(RESULT_OK, i)
                finish()
            }
        })
        viewModel.auditResult.observe(this, Observer<AuditResp> {
            // A null or empty reason hides the label, so an earlier rejection message does not
            // linger.
            if (!it.voiceRejectReason.isNullOrEmpty()) {
                voiceRejectReason.visibility = View.VISIBLE
                voiceRejectReason.text = it.voiceRejectReason
            } else {
                voiceRejectReason.visibility = View.GONE
            }
        })
    }

    /**
     * Swaps the mic level and icon for the countdown number, so the user sees how many seconds are
     * left before recording stops.
     */
    private fun showWillStopHint() {
        if (!viewModel.isMicActive) {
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

    /**
     * Called after the too-short warning. The prompt text is reset only if the button still looks
     * pressed.
     */
    private fun resetRecordingUi() {
        viewModel.isRecording = false
        recorderView.visibility = View.GONE
        closeButton.isClickable = true
        if (audioCircleBg.isPressed) {
            audioCircleBg.isPressed = false
            recordAudioText.text = getString(R.string.hold_to_record)
        }
        audioRipple.reset()
    }

    override fun onBackPressed() {
        onCloseRequested()
    }

    /**
     * Deletes the local voice file on every destroy, including after a result has been returned.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.deleteLocalVoice()
    }

    /**
     * With an unsaved recording (voiceFile set), the dialog decides: the negative button leaves
     * without uploading, and the positive button starts an upload without finishing the activity
     * itself. Cancelling the dialog keeps the user on the screen.
     */
    fun onCloseRequested() {
        // Ask whether an unsaved recording should be kept before leaving
        if (viewModel.voiceFile != null) {
            val alertDialog = AlertDialog.Builder(this)
                .setMessage("是否保存已录制的声音？")
                .setCancelable(true)
                .setNegativeButton("取消") { _, _ ->
                    overridePendingTransition(
                        R.anim.fade_in,
                        R.anim.fade_out
                    )
                    finish()
                }
                .setPositiveButton("保存") { _, _ ->
                    viewModel.uploadVoice()
                }
                .create()
            alertDialog.setCanceledOnTouchOutside(true)
            alertDialog.show()
        } else {
            // A recommend-guide caller receives RESULT_OK even when nothing was recorded; other
            // callers get the default result.
            if (viewModel.from == FROM_RECOMMEND_GUIDE)
                setResult(RESULT_OK)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }
    }

    private fun pageName(): String {
        // Every tracking event on this screen uses this page name, so it depends on viewModel.from
        // being loaded first.
        return if (viewModel.from == FROM_RECOMMEND_GUIDE) "p_recommend_view"
        else "p_mine_profile_view"
    }

    companion object {

        const val VOICE_EXTRA = "VOICE"
        private const val FROM_EXTRA = "FROM"

        /**
         * FROM_EXTRA is always written, and VOICE_EXTRA only for a non-null audio.
         */
        fun newIntent(context: Context, from: String, audio: Audio? = null): Intent {
            val intent = Intent(context, RecordAudioAct::class.java)
            if (audio != null) {
                intent.putExtra(VOICE_EXTRA, audio)
            }
            intent.putExtra(FROM_EXTRA, from)
            return intent
        }

        /**
         * viewModel.from is compared with FROM_RECOMMEND_GUIDE only, so any other value, including
         * null from a missing extra, takes the profile path.
         */
        const val FROM_RECOMMEND_GUIDE = "FROM_RECOMMEND_GUIDE"
        const val FROM_MY_PROFILE = "FROM_MY_PROFILE"

    }

    /**
     * Applies the fade transition on every close path, including the dialog's negative button and
     * closeEvent.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
