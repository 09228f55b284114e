/*
 * Drives push-to-talk voice recording and voice-message playback for the group chat screen. A
 * press starts a lazily built AudioRecorder, and touchListener decides on release whether to stop,
 * cancel as too short, or discard. When a take is stopped, the recorder's finish listener saves it
 * and posts it as an audio Message on messageEvent. While recording, pollTask reports
 * recorderStatus every 100 ms and countdownTask shows the last seconds before the 60-second limit.
 * Playback goes through one shared AudioPlayer, whose state stream is filtered into
 * playerStateEvent.
 */
package com.weltelor.x.masked_party.room

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.content.res.Resources
import android.net.Uri
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Audio
import com.weltelor.x.data.Text
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.message.chat.VoiceRecordController
import com.weltelor.x.message.data.Message
import com.weltelor.x.permission.PermissionUtils
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.media.AudioPlayer
import com.garvolia.common.android.media.AudioPlayer.PlayState
import com.garvolia.common.android.media.AudioRecorder
import app.ui.viewutil.ViewUtils
import widget.VFrame_Anim
import io.reactivex.functions.Consumer
import java.io.File

class VoiceRecordVm(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * Last state seen from the player stream; stateListener updates it and compares against it to
     * drop repeated states.
     */
    var playerState = PlayState.stopped
    private var recorder: AudioRecorder? = null
    private var resources: Resources? = null
    private var recordStartTime: Long = 0
    private val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    val audioPlayer: AudioPlayer by lazy {
        AudioPlayer(BaseApplication.instance)
    }

    /**
     * clientId of the message most recently passed to playVoiceMessage, or NO_ID until the first
     * playback.
     */
    var currentClientId = NO_ID

    private var stateListener: Consumer<PlayState> = object : Consumer<PlayState> {
        override fun accept(state: PlayState) {
            onStateChanged(state)
        }

        private fun onStateChanged(state: PlayState) {

            // Repeated states are dropped. Preparing and finished still update playerState but are
            // not forwarded; finished instead stops the player.
            if (playerState == state) {
                return
            }
            playerState = state
            when (state) {
                PlayState.preparing -> Unit
                PlayState.finished -> {
                    audioPlayer.stop()
                }
                else -> {
                    playerStateEvent.value = state
                }
            }
        }
    }

    val countdownText = MutableLiveData<String>()
    val micStateEvent = MutableLiveData<VoiceRecordController.RecordState>()
    val progress = MutableLiveData<Int>()
    val messageEvent = MutableLiveData<Message>()
    val playerStateEvent = MutableLiveData<PlayState>()
    val finishedEvent = MutableLiveData<Unit>()

    @SuppressLint("CheckResult")
    fun playVoiceMessage(message: RoomMessage.CommonMsgInfo) {
        // The state stream is subscribed only once per view model, guarded by subscribed.
        if (!subscribed) {
            subscribed = true
            audioPlayer.stateObservable()?.subscribe(stateListener)
        }

        if (playerState != PlayState.stopped) {
            audioPlayer.stop()
        }

        // The message must carry audio with a url, or the !! operators throw. A file: URI, such as
        // one posted by saveRecording, is turned into its plain filesystem path; any other url is
        // used as is, and both go through XApp.getProxyUrl.
        var path = message.audio!!.url!!
        if (path.startsWith("file")) {
            path = Uri.parse(message.audio!!.url).path!!
        } else {
            path = message.audio!!.url!!
        }
        audioPlayer.play(XApp.getProxyUrl(path))
        currentClientId = message.clientId
    }

    var recording = false

    fun startRecording(act: MaskGroupChatAct) {
        // Without RECORD_AUDIO the permission is requested and nothing is recorded, so the user
        // has to press again after granting it.
        if (!PermissionUtils.hasPermissions(*permissions)) {
            PermissionUtils.requestPermissions(
                act,
                permissions,
                null,
                false,
                false
            )
            return
        }
        realStartRecord(act)
    }

    private fun realStartRecord(act: MaskGroupChatAct) {
        // Flags are reset here so a previous take's countdown, timeout or mic state does not carry
        // into this one.
        countingDown = false
        recording = true
        timedOut = false
        micActive = true
        micStateEvent.postValue(VoiceRecordController.RecordState.MicPhone)
        // recordStartTime is set here and set again when the recorder reports it has started, so
        // short-press checks measure from the later point once recording is under way.
        recordStartTime = SystemClock.uptimeMillis()
        vibrate()
        ensureRecorder().start()

        ViewUtils.setVisibleOrHidden(act.findViewById<VFrame_Anim>(R.id.recorderView), true)

        // Any playing message is stopped, the back icon stops taking clicks, and the recorder
        // foreground takes them while recording.
        stopPlayback()
        act.findViewById<ImageView>(R.id.backIcon)?.isClickable = false
        act.findViewById<FrameLayout>(R.id.recorderForeground).isClickable = true
    }

    private fun vibrate() {
        val vibrator = BaseApplication.instance
            .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(60L)
    }

    fun stopPlayback() {
        if (playerState == PlayState.playing) {
            audioPlayer.stop()
        }
    }

    fun startPlayback() {
        audioPlayer.start()
    }

    fun setResources(activity: BaseActivity) {
        resources = activity.resources
    }

    private fun ensureRecorder(): AudioRecorder {
        // The recorder and its listeners are created once and reused for every later take; later
        // calls reach it through here.
        var recorder = recorder
        if (recorder != null) {
            return recorder
        }
        recorder = AudioRecorder()
        this.recorder = recorder

        val attr = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setFlags(AudioAttributes.FLAG_SECURE)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(attr)
            .build()

        recorder.setFinishListener(object : AudioRecorder.RecordFinishListener {
            override fun onFinish(path: String?, success: Boolean) {
                if (success) {
                    // duration is handled as milliseconds: it is compared with SHORT_PRESS_MS and
                    // divided by 1000, so 3250 becomes 3.25 seconds in the saved message.
                    val realDuration = recorder.duration
                    // A take of SHORT_PRESS_MS or less counts as too short and is not saved.
                    if (realDuration <= SHORT_PRESS_MS) {
                        onRecordTooShortNotify()
                        return
                    }

                    onRecordFinished()
                    val resources = resources
                    if (resources != null) {
                        val outputFile = recorder.outputFile
                        saveRecording(outputFile, realDuration * 1.0 / 1000)
                    }

                    // 万一是60秒 录完震动一下
                    if (timedOut) {
                        vibrate()
                    }
                } else {
                    showMessage("录音失败")
                    onRecordFinished()
                }
            }
        })

        recorder.setStartListener(object : AudioRecorder.RecordStartListener {
            override fun onStart() {
                // The countdown first fires 49700 ms after start: 49700 + 400 = 50100 ms gives 60
                // - 50 = 10 seconds left, and it then ticks once a second down to 1.
                AndroidUtils.runOnMainThreadDelayed(countdownTask, 49700)
                AndroidUtils.runOnMainThread(pollTask)
                recordStartTime = SystemClock.uptimeMillis()
            }
        })

        recorder.setErrorListener(object : AudioRecorder.ErrorListener {
            override fun onError(code: Int, payload: Any?) {
                // Error code 9 within the first SHORT_PRESS_MS of recording is treated as a
                // too-short press and cancelled; any other error discards the take and ends the
                // session.
                if (SystemClock.uptimeMillis() - recordStartTime < SHORT_PRESS_MS) {
                    if (code == 9) {
                        onRecordTooShortNotify()
                        recorder.cancel()
                        return
                    }
                }

                discardRecording()
            }
        })

        return recorder
    }

    private fun discardRecording() {
        ensureRecorder().cancel()
        onRecordFinished()
    }

    private fun saveRecording(outputFile: File, realDuration: Double) {
        val outputDir = outputFile.parentFile
        // The take is renamed within its own directory to a name built from wall-clock and uptime
        // milliseconds, then posted as a file: URI that playVoiceMessage can play back.
        val destFile = File(outputDir, "${System.currentTimeMillis()}_${SystemClock.uptimeMillis()}.mp3")
        outputFile.renameTo(destFile)
        val audioUrl = Uri.fromFile(destFile)
        messageEvent.postValue(
            Message(audio = Audio(null, realDuration, audioUrl.toString()),
                msgType = "audio",
                text = Text("[语音]")))
    }

    private fun onRecordFinished() {
        // Both finish paths cancel the countdown and poll tasks so they stop rescheduling
        // themselves.
        finishedEvent.postValue(Unit)
        resetCallbacks()
    }

    private fun onRecordTooShortNotify() {
        micStateEvent.postValue(VoiceRecordController.RecordState.TooShort)
        resetCallbacks()
    }

    private fun resetCallbacks() {
        removeCallbacks(countdownTask)
        removeCallbacks(pollTask)
    }

    var countingDown = false

    private var countdownTask: Runnable = object : Runnable {
        override fun run() {
            if (recording) {
                // Only the first countdown tick vibrates; realStartRecord clears countingDown
                // again for the next take.
                if (!countingDown) {
                    vibrate()
                }
                // The 400 ms offset makes each tick round toward the next second. At an elapsed
                // 58700 ms it shows 1; at 59700 ms the total of 60100 exceeds 60000, so the
                // recorder is stopped with timedOut set.
                val elapsedMs = SystemClock.uptimeMillis() - recordStartTime + 400
                if (elapsedMs <= MAX_RECORD_SECONDS * 1000) {
                    countingDown = true
                    val remainingSec = (MAX_RECORD_SECONDS - (elapsedMs / 1000).toInt()).toString()
                    countdownText.postValue(remainingSec)
                    AndroidUtils.runOnMainThreadDelayed(this, 1000)
                    micStateEvent.postValue(VoiceRecordController.RecordState.CountDown)
                } else {
                    timedOut = true
                    ensureRecorder().stop()
                }
            }
        }
    }

    private var pollTask: Runnable = object : Runnable {
        override fun run() {
            if (recording) {
                // recorderStatus is posted every 100 ms for as long as recording is true.
                progress.postValue(ensureRecorder().recorderStatus)
                AndroidUtils.runOnMainThreadDelayed(this, 100)
            }
        }
    }

    /**
     * Set when countdownTask stops the recorder at the limit; touchListener then leaves the
     * release unhandled, and the finish listener vibrates.
     */
    var timedOut = false
    private var soundPool: SoundPool? = null

    /**
     * Whether the finger is currently inside the record control; touchListener flips it and posts
     * Cancel or MicPhone only when it changes.
     */
    var micActive = true

    private fun removeCallbacks(runnable: Runnable?) {
        if (runnable != null) {
            AndroidUtils.cancelMainThreadTask(runnable)
        }
    }

    var subscribed = false

    companion object {

        private const val DEFAULT_LEVEL = 50
        /**
         * Also the window after recordStartTime in which a release, or error code 9, is treated as
         * too short.
         */
        private const val SHORT_PRESS_MS = 500

        private const val MAX_RECORD_SECONDS = 60

        /**
         * Sentinel for currentClientId when no message has been played.
         */
        const val NO_ID = "-1"
    }

    val touchListener: (View, MotionEvent) -> Boolean = object : (View, MotionEvent) -> Boolean {
        override fun invoke(view: View, event: MotionEvent): Boolean {
            val inside = ViewUtils.isTouchInside(view, event)

            // A cancelled gesture always discards the take.
            if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                discardRecording()
                return true
            }
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                // On a release inside the control: if the limit already stopped the recorder, the
                // event is left unhandled. Under SHORT_PRESS_MS while recording, the take is
                // cancelled as too short. Otherwise a running recorder is stopped so the finish
                // listener saves the take, and an idle one is discarded. A release outside always
                // discards.
                return if (inside) {
                    if (timedOut) {
                        false
                    } else {
                        if (SystemClock.uptimeMillis() - recordStartTime < SHORT_PRESS_MS
                            && ensureRecorder().isRecording
                        ) {
                            ensureRecorder().cancel()
                            onRecordTooShortNotify()
                        } else {
                            if (ensureRecorder().isRecording) {
                                ensureRecorder().stop()
                            } else {
                                discardRecording()
                            }
                        }
                        true
                    }
                } else {
                    discardRecording()
                    true
                }
            }

            // Moves across the control's edge toggle micActive, so the UI shows the cancel hint
            // outside and the mic inside; these events return false.
            if (!inside && micActive) {
                micActive = false
                micStateEvent.postValue(VoiceRecordController.RecordState.Cancel)
            } else if (inside && !micActive) {
                micActive = true
                micStateEvent.postValue(VoiceRecordController.RecordState.MicPhone)
            }
            return false
        }
    }
}
