/*
 * Drives press-and-hold voice messages in the chat screen and plays back audio messages. A touch
 * on the record control calls startRecording, then touchListener follows the finger: moving
 * toggles between the microphone and cancel states, and lifting stops, cancels or rejects the
 * recording as too short. One lazily built AudioRecorder reports start, finish and error through
 * listeners that schedule or cancel the countdown and progress tasks and, on success, post a new
 * audio Message on sentMessage. The UI learns of each change through the LiveData fields, and
 * playback shares one AudioPlayer whose state reaches playStateLive through stateObserver.
 */
package com.weltelor.x.message.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import callback.core.BinaryCallback
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Audio
import com.weltelor.x.data.Text
import com.weltelor.x.db.XDb
import com.weltelor.x.message.dao.MessageDao
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.permission.PermissionUtils
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.media.AudioPlayer
import com.garvolia.common.android.media.AudioRecorder
import io.reactivex.functions.Consumer
import java.io.File
import widget.VFrame_Anim
import app.ui.viewutil.ViewUtils

/**
 * Keeps its recording and playback state in plain fields that touch handling and recorder
 * callbacks both read and write.
 */
class VoiceRecordController(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * States posted on recordState: MicPhone while the finger is inside the control, Cancel once
     * it leaves, CountDown during the last seconds, and TooShort when a recording is rejected for
     * its length.
     */
    enum class RecordState {
        MicPhone, Cancel, CountDown, TooShort
    }

    private val RECORD_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Built on first use by createRecorder and reused for every later recording.
     */
    private var recorder: AudioRecorder? = null

    private fun createMessageDao(): MessageDao {
        return XDb.getDatabase(App.me).messageDao()
    }

    val audioPlayer: AudioPlayer by lazy {
        AudioPlayer(App.me)
    }

    /**
     * Last state seen by stateObserver; playMessage and stopPlayback compare against it to decide
     * whether to stop the player.
     */
    var playState = AudioPlayer.PlayState.stopped

    /**
     * Must run before a recording finishes for it to be sent: the finish listener only sends while
     * resources is set, and chatId becomes the receiver of the message.
     */
    fun attachActivity(activity: MessagesAct) {
        chatId = activity.messagesVM.conversationId
        resources = activity.resources
    }

    /**
     * recording gates both repeating tasks; stopping marks a stop forced by the time limit, so a
     * later lift is ignored and the finish handler vibrates; countingDown makes the countdown
     * vibrate only on its first run; playPending keeps stateObserver subscribed once; inRecordArea
     * remembers which side of the control the finger was last on.
     */
    var recording = false
    var stopping = false
    var countingDown = false
    var playPending = false
    var inRecordArea = true


    private var chatId: Long? = null
    private var resources: Resources? = null


    private var soundPool: SoundPool? = null


    private var recordStartTime = 0L
    /**
     * The start listener schedules this 49,700 ms after recording starts; it then reposts itself
     * every second until the limit is reached or removeCallbacks cancels it.
     */
    private var countdownTask = object : Runnable {
        override fun run() {
            if (recording) {
                if (!countingDown) {
                    vibrate()
                }
                // The extra 400 ms rounds the remaining time so the first run shows 10: it fires
                // at about 49,700 ms after the start, so elapsed ≈ 50,100 and 60 - 50 = 10. At about
                // 59,700 ms after the start, elapsed ≈ 60,100, which is past the 60,000 limit, so the
                // recording stops there.
                val elapsed = SystemClock.uptimeMillis() - recordStartTime + 400
                if (elapsed > MAX_RECORD_SECONDS * 1000) {
                    stopping = true
                    // Uses stop rather than cancel, so the finish listener still sends the full
                    // recording.
                    createRecorder().stop()
                } else {
                    countingDown = true
                    countdownText.postValue((MAX_RECORD_SECONDS - (elapsed / 1000)).toInt().toString())
                    AndroidUtils.runOnMainThreadDelayed(this, 1000)
                    recordState.postValue(RecordState.CountDown)

                }

            }
        }
    }
    /**
     * While recording, copies recorderStatus into progress every 100 ms; the start listener starts
     * it.
     */
    private var progressTask = object : Runnable {
        override fun run() {
            if (recording) {
                progress.postValue(createRecorder().recorderStatus)
                AndroidUtils.runOnMainThreadDelayed(this, 100)
            }
        }
    }

    val recordFinished = MutableLiveData<Unit>()
    val countdownText = MutableLiveData<String>()

    val recordState = MutableLiveData<RecordState>()

    val progress = MutableLiveData<Int>()
    val sentMessage = MutableLiveData<Message>()

    val playStateLive = MutableLiveData<AudioPlayer.PlayState>()

    /**
     * Without the microphone permission this only asks for it and returns; nothing here starts
     * recording after the grant, so the user has to press again.
     */
    fun startRecording(activity: MessagesAct) {
        if (!PermissionUtils.hasPermissions(*RECORD_PERMISSIONS)) {
            PermissionUtils.requestPermissions(activity, RECORD_PERMISSIONS, null, false, false)
            return
        }
        beginRecording(activity)
    }

    /**
     * Resets the per-recording flags so values left by a previous recording, such as stopping or
     * countingDown, do not affect this one. The start time set here is replaced when the recorder
     * reports that it has really started.
     */
    private fun beginRecording(act: MessagesAct) {
        countingDown = false
        recording = true
        stopping = false
        inRecordArea = true
        recordState.postValue(RecordState.MicPhone)
        recordStartTime = SystemClock.uptimeMillis()
        vibrate()
        createRecorder().start()
        ViewUtils.setVisibleOrHidden(act.findViewById<VFrame_Anim>(R.id.recorderView), true)
        // Stops any message that is playing before recording begins.
        stopPlayback()

        // The voice button and input container stop taking clicks while the recorder foreground
        // takes them.
        val voiceButton: ImageView? = act.getVoiceButton()
        if (voiceButton!= null) {
            voiceButton.isClickable = false
        }
        val messageInputViewContainer =  act.getInputContainer()
        if (messageInputViewContainer != null) {
            messageInputViewContainer.isClickable = false
        }
        val recordForeground : FrameLayout = act.findViewById(R.id.recorderForeground)
        recordForeground.isClickable = true
    }

    private fun vibrate() {
        val vibrator = App.me.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(60)
    }

    var clientId = DEFAULT_CLIENT_ID

    @SuppressLint("CheckResult")
    fun playMessage(message: Message) {
        if (!playPending) {
            playPending = true
            audioPlayer.stateObservable()?.subscribe(stateObserver)
        }
        if (playState != AudioPlayer.PlayState.stopped) {
            audioPlayer.stop()
        }
        val audioUrl = if (message.audio!!.url!!.startsWith("file")) {
            Uri.parse(message.audio!!.url).path
        } else {
            message.audio!!.url
        }!!
        audioPlayer.play(XApp.getProxyUrl(audioUrl))
        clientId = message.clientID
        AndroidUtils.runInBackground {
            message.played = true
            createMessageDao().updateMessage(message)
        }
    }

    /**
     * Only a playing player is stopped; a paused one is left as it is.
     */
    fun stopPlayback() { if (playState == AudioPlayer.PlayState.playing) { audioPlayer.stop() } }

    fun pausePlayback() {  audioPlayer.pause() }


    /**
     * Ignores repeated states. finished stops the player instead of being published, preparing is
     * dropped, and every other new state goes to playStateLive.
     */
    private var stateObserver = object : Consumer<AudioPlayer.PlayState> {
        override fun accept(state: AudioPlayer.PlayState) {
            if (state == playState)
                return
            else
                playState = state

            when (state) {
                AudioPlayer.PlayState.finished -> {
                    audioPlayer.stop()
                }
                AudioPlayer.PlayState.preparing -> {
                }
                else -> playStateLive.setValue(playState)
            }
        }
    }


    /**
     * Returns the single recorder, creating it on the first call together with a SoundPool and
     * three listeners; the listeners call back into this method, which by then only returns the
     * existing instance.
     */
    private fun createRecorder(): AudioRecorder {
        if (recorder == null) {
            recorder = AudioRecorder()
            soundPool = SoundPool.Builder().setMaxStreams(3)
                    .setAudioAttributes(AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setFlags(AudioAttributes.FLAG_SECURE)
                            .build()
                    ).build()
            recorder?.setFinishListener(object : AudioRecorder.RecordFinishListener {
                override fun onFinish(file: String?, success: Boolean) {
                    if (!success) {
                        // A failed recording shows a message and finishes without sending.
                        showMessage("录音失败")
                        postRecordFinished()
                    } else {
                        val duration: Long = createRecorder().duration
                        // Duration is divided by 1000 at send, so SHORT_PRESS_MS is half a second.
                        // Recordings this short are not sent.
                        if (duration <= SHORT_PRESS_MS) {
                            postTooShort()
                        } else {
                            postRecordFinished()
                            resources?.let {
                                val localFile = createRecorder().outputFile
                                // Duration is passed in seconds: 2,350 ms becomes 2.35.
                                sendRecordedMessage(localFile, duration * 1.0 / 1000)
                            }

                            // A stop forced by the time limit gets a vibration.
                            if (stopping) {
                                vibrate()
                            }
                        }
                    }
                }
            })
            recorder?.setStartListener(object : AudioRecorder.RecordStartListener {
                override fun onStart() {
                    AndroidUtils.runOnMainThreadDelayed(countdownTask, 49700L)
                    AndroidUtils.runOnMainThread(progressTask)
                    // Restarts the clock from the moment recording really began; the countdown,
                    // the short-press checks and the error check all measure from it.
                    recordStartTime = SystemClock.uptimeMillis()

                }
            })
            recorder?.setErrorListener(object : AudioRecorder.ErrorListener {
                override fun onError(code: Int, data: Any?) {
                    when {
                        // Error code 9 within the first SHORT_PRESS_MS counts as a too-short press.
                        // Any other error cancels the recording and finishes it.
                        SystemClock.uptimeMillis() - recordStartTime < SHORT_PRESS_MS && code == 9 -> {
                            postTooShort()
                            createRecorder().cancel()
                        }
                        else -> {
                            stopAndFinish()
                        }
                    }
                }
            })
        }
        return recorder!!
    }

    /**
     * Cancels the recording, then tells the UI it is over and removes the repeating tasks; touch
     * cancels, lifts outside the control and recorder errors end here.
     */
    private fun stopAndFinish() {
        createRecorder().cancel()
        postRecordFinished()
    }

    /**
     * Renames the recorded file within its folder to a name built from wall-clock and uptime
     * milliseconds, then posts an audio message pointing at it as a file URI on sentMessage. The
     * message is marked played and is not written to the database here.
     */
    private fun sendRecordedMessage(file: File, duration: Double) {
        val folder = file.parentFile
        val name = "${System.currentTimeMillis()}_${SystemClock.uptimeMillis()}.mp3"
        val newFile = File(folder, name)
        file.renameTo(newFile)
        val audio = Audio(url = Uri.fromFile(newFile).toString(), duration = duration)

        val content = Text("[语音]")
        val msgType = "audio"

        val msg = Message(msgType = msgType, receiverID = chatId, audio = audio, text = content, played = true)

        sentMessage.postValue(msg)
    }

    /**
     * Both end states also cancel the countdown and progress tasks so they stop posting.
     */
    private fun postRecordFinished() {
        recordFinished.postValue(Unit)
        removeCallbacks()
    }

    private fun postTooShort() {
        recordState.postValue(RecordState.TooShort)
        removeCallbacks()
    }

    private fun removeCallbacks() {
        removeCallback(countdownTask)
        removeCallback(progressTask)
    }

    private fun removeCallback(runnable: Runnable?) {
        runnable?.let {
            AndroidUtils.cancelMainThreadTask(it)
        }
    }

    /**
     * Returns true when the event ends a recording and false for moves, and for a lift after the
     * time limit has already stopped the recorder.
     */
    val touchListener = BinaryCallback<View, MotionEvent, Boolean> { view, event ->
        val isInView = ViewUtils.isTouchInside(view, event)
        when {
            event.actionMasked == MotionEvent.ACTION_CANCEL -> {
                stopAndFinish()
                true
            }
            event.actionMasked == MotionEvent.ACTION_UP -> {
                when {
                    isInView -> {
                        when {
                            // The countdown has already stopped the recorder, so the lift is
                            // ignored.
                            stopping -> {
                                false
                            }
                            // Lifting inside before 500 ms cancels instead of sending: a lift at
                            // 300 ms gives TooShort.
                            SystemClock.uptimeMillis() - recordStartTime < SHORT_PRESS_MS && createRecorder().isRecording -> {
                                createRecorder().cancel()
                                postTooShort()
                                true
                            }
                            // A normal lift stops the recorder, and sending then happens in the
                            // finish listener.
                            createRecorder().isRecording -> {
                                createRecorder().stop()
                                true
                            }
                            else -> {
                                stopAndFinish()
                                true
                            }
                        }
                    }
                    else -> {
                        // Lifting outside the control discards the recording.
                        stopAndFinish()
                        true
                    }
                }
            }
            // Moves post a state only when the finger crosses the edge: sliding out posts Cancel
            // once, and sliding back posts MicPhone once.
            isInView -> {
                if (!inRecordArea) {
                    inRecordArea = true
                    recordState.postValue(RecordState.MicPhone)
                }
                false
            }
            inRecordArea -> {
                inRecordArea = false
                recordState.postValue(RecordState.Cancel)
                false
            }
            else ->  false
        }
    }

    /**
     * SHORT_PRESS_MS is in milliseconds and MAX_RECORD_SECONDS in seconds; the countdown
     * multiplies the latter by 1000.
     */
    companion object {
        const val DEFAULT_CLIENT_ID = "-1"
        private const val SHORT_DELAY = 50
        private const val SHORT_PRESS_MS = 500
        private const val MAX_RECORD_SECONDS = 60
    }

}
