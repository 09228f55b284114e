/*
 * Drives one lazily built AudioRecorder through a main-looper Handler and LiveData. startRecord
 * checks the permission, drops the earlier file and starts the recorder. The recorder's start
 * listener restarts the clock and schedules the countdown and the progress poll, and its finish
 * listener sorts the result into a failure, a recording that is too short, or a file to keep.
 * touchListener turns the button's touch stream into stop, cancel or too short, and switches
 * between Cancel and MicPhone as the finger leaves or returns. Once a file is kept, uploadVoice
 * and then saveVoiceToProfile carry it to the profile.
 */
package com.weltelor.x.profile.my.audio

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.audio.AudioPlayer
import com.weltelor.x.data.Audio
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.ensureInfo
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.media.AudioRecorder
import com.garvolia.common.android.rx.RxUtils
import java.io.File

/**
 * The voice introduction recorder of [RecordAudioAct]: hold to record (up to 60 seconds, with a
 * countdown over the last 10), slide out of the button to cancel, a recording under half a second
 * is too short. The recorded file is kept in [voiceFile] until it is uploaded ([uploadVoice]) or
 * deleted ([deleteLocalVoice]); the uploaded voice is [savedAudio].
 */
class VoiceRecordViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    /**
     * Posted to state for the recording overlay.
     */
    enum class RecordState {
        MicPhone, Cancel, CountDown, TooShort
    }

    /** Decides, while recording, whether a touch on the record button ends the recording. */
    fun interface TouchCallback {
        /**
         * Returns true when the event ended or cancelled the recording.
         */
        fun call(view: View, event: MotionEvent): Boolean
    }

    companion object {
        /**
         * With these values the countdown begins 60 - 10 = 50 seconds into a recording.
         */
        private const val MAX_RECORD_SECONDS = 60
        private const val COUNTDOWN_SECONDS = 10
        /**
         * Used twice: by the finish listener on the recorded duration, and by the touch handler on
         * time since start.
         */
        private const val SHORT_PRESS_MS = 500
        private val RECORD_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
    }

    /** The voice already on the profile (or just uploaded). */
    var savedAudio: Audio? = null

    /** Where the recorder was opened from (RecordAudioAct.FROM_*). */
    var from: String? = null

    /** The recording not uploaded yet. */
    var voiceFile: File? = null
    /**
     * Seconds, from the recorder's duration divided by 1000.0.
     */
    private var voiceDuration = 0.0

    val hints = listOf(
            "聊聊你的兴趣爱好吧",
            "说说你理想中的另一半",
            "介绍一下你的工作和生活",
            "分享一件最近让你开心的事",
            "说说你周末一般怎么度过"
    )

    var isRecording = false
    var isCancelled = false
    var isCountingDown = false
    var isMicActive = false
    /**
     * Set when the countdown stops the recorder itself. A later release then returns false instead
     * of stopping or cancelling again.
     */
    private var stopping = false
    private var recordStartTime = 0L

    val finishEvent = MutableLiveData<Unit>()
    val countdownText = MutableLiveData<String>()
    val state = MutableLiveData<RecordState>()
    val progress = MutableLiveData<Int>()
    val voiceResult = MutableLiveData<Audio>()
    val closeEvent = MutableLiveData<Unit>()
    val auditResult = AuditRepo.auditResultLiveData

    /**
     * Both runnables run on the main thread through this handler, and removeCallbacks removes
     * both.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var recorder: AudioRecorder? = null

    /**
     * Example: first run at 50,200 ms gives left = 60 - 50 = 10 and shows "10". Later runs show 9,
     * 8 and so on, and the run that finds 0 stops the recording.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            if (!isRecording) return
            val elapsed = SystemClock.uptimeMillis() - recordStartTime
            val left = MAX_RECORD_SECONDS - (elapsed / 1000).toInt()
            if (left <= 0) {
                stopping = true
                createRecorder().stop()
            } else {
                isCountingDown = true
                countdownText.postValue(left.toString())
                state.postValue(RecordState.CountDown)
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Polls the recorder every 100 ms while recording and posts its recorderStatus.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            if (isRecording) {
                progress.postValue(createRecorder().recorderStatus)
                handler.postDelayed(this, 100)
            }
        }
    }

    fun attach(act: BaseActivity) {
        // onVoiceSaved only updates auditResult when it already holds a value.
        AuditRepo.refreshIfEmpty()
    }

    fun startRecord(act: BaseActivity) {
        // Without the permission, the request is made and nothing is recorded; the user has to
        // press again.
        if (!PermissionUtils.hasPermissions(*RECORD_PERMISSIONS)) {
            PermissionUtils.requestPermissions(act, RECORD_PERMISSIONS, null, false, false)
            return
        }
        // Playback through AudioPlayer is stopped before the microphone opens.
        pauseOtherAudio()
        // A new recording discards any earlier file that was not uploaded.
        deleteLocalVoice()
        isRecording = true
        isCancelled = false
        isCountingDown = false
        isMicActive = true
        stopping = false
        // Set here as well as in the start listener, so a release before the recorder starts still
        // measures a small elapsed time.
        recordStartTime = SystemClock.uptimeMillis()
        state.postValue(RecordState.MicPhone)
        createRecorder().start()
    }

    private fun createRecorder(): AudioRecorder {
        recorder?.let { return it }
        val r = AudioRecorder(true)
        r.startListener = AudioRecorder.RecordStartListener {
            recordStartTime = SystemClock.uptimeMillis()
            // Example: 60 - 10 seconds gives a first countdown run 50,000 ms after the start.
            handler.postDelayed(countdownTask, (MAX_RECORD_SECONDS - COUNTDOWN_SECONDS) * 1000L)
            handler.post(progressTask)
        }
        r.finishListener = AudioRecorder.RecordFinishListener { filePath, hasContent ->
            val duration = r.duration
            when {
                !hasContent -> {
                    showMessage("录音失败")
                    postFinished()
                }
                // A recording of 500 ms or less is not kept.
                duration <= SHORT_PRESS_MS -> postTooShort()
                else -> {
                    postFinished()
                    onRecorded(File(filePath), duration / 1000.0)
                }
            }
        }
        r.errorListener = AudioRecorder.ErrorListener { _, _ ->
            r.cancel()
            postFinished()
        }
        recorder = r
        return r
    }

    private fun onRecorded(file: File, duration: Double) {
        voiceFile = file
        voiceDuration = duration
        // The local file URI lets the screen play the recording before it is uploaded.
        voiceResult.postValue(Audio(duration = duration, url = Uri.fromFile(file).toString()))
    }

    private fun postFinished() {
        isMicActive = false
        isCountingDown = false
        removeCallbacks()
        finishEvent.postValue(Unit)
    }

    /**
     * Same clean-up as postFinished, but it posts TooShort instead of the finish event.
     */
    private fun postTooShort() {
        isMicActive = false
        isCountingDown = false
        removeCallbacks()
        state.postValue(RecordState.TooShort)
    }

    private fun removeCallbacks() {
        handler.removeCallbacks(countdownTask)
        handler.removeCallbacks(progressTask)
    }

    /**
     * Coordinates are relative to the button. Example: a finger at y = -5 counts as outside.
     */
    val touchListener = TouchCallback { view, event ->
        val inView = event.x >= 0 && event.y >= 0 && event.x <= view.width && event.y <= view.height
        when (event.actionMasked) {
            MotionEvent.ACTION_CANCEL -> {
                cancelRecord()
                true
            }
            MotionEvent.ACTION_UP -> when {
                !inView -> {
                    cancelRecord()
                    true
                }
                // The countdown has already stopped the recorder, so the release is left
                // unhandled.
                stopping -> false
                // A release under 500 ms after start cancels at once instead of waiting for the
                // finish listener.
                SystemClock.uptimeMillis() - recordStartTime < SHORT_PRESS_MS -> {
                    createRecorder().cancel()
                    postTooShort()
                    true
                }
                else -> {
                    // A normal stop; the finish listener decides what is kept.
                    createRecorder().stop()
                    true
                }
            }
            else -> {
                // Only the crossing of the button edge posts a state, so repeated moves on one
                // side do not post it again.
                if (inView && isCancelled) {
                    isCancelled = false
                    state.postValue(RecordState.MicPhone)
                } else if (!inView && !isCancelled) {
                    isCancelled = true
                    state.postValue(RecordState.Cancel)
                }
                false
            }
        }
    }

    private fun cancelRecord() {
        isCancelled = true
        // isCancelled is set first, so the overlay still reads the recording as cancelled when the
        // finish event arrives.
        createRecorder().cancel()
        postFinished()
    }

    fun pauseOtherAudio() {
        AudioPlayer.stop()
    }

    fun deleteLocalVoice() {
        voiceFile?.delete()
        voiceFile = null
    }

    /** Uploads the recording; the uploaded voice becomes [savedAudio] and the screen closes. */
    @SuppressLint("CheckResult")
    fun uploadVoice() {
        // Without a recording, nothing is uploaded.
        val file = voiceFile ?: return
        showLoading()
        CloudRepo.uploadProfileAudio(file)
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    hideLoading()
                    // The duration comes from the local recording and the URL from the upload's
                    // answer.
                    savedAudio = Audio(duration = voiceDuration, url = it.first.url)
                    deleteLocalVoice()
                    closeEvent.postValue(Unit)
                }, {
                    hideLoading()
                    showNetError()
                })
    }

    /** Saves [savedAudio] as the current user's voice, then closes the screen. */
    @SuppressLint("CheckResult")
    fun saveVoiceToProfile() {
        val audio = savedAudio ?: return
        // Nothing happens without an uploaded voice or a current user.
        val me = UserRepository.getCurrentUser() ?: return
        // The info travels whole, as the profile's other savers send it.
        val change = User(me.id, me.info?.copy())
        // Only the copy is changed, so the cached current user keeps its old voice until
        // insertUser stores the server's answer.
        change.ensureInfo().voice = audio
        showLoading()
        UserRepository.updateUserRemote(change)
                .doOnNext { UserRepository.insertUser(it) }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    hideLoading()
                    onVoiceSaved()
                    finishAct(android.app.Activity.RESULT_OK)
                }, {
                    hideLoading()
                    showNetError()
                })
    }

    /** The new voice replaces a rejected one: the audit no longer holds it rejected. */
    fun onVoiceSaved() {
        // The same audit object is changed and then posted again, so its observers see the update.
        auditResult.value?.let { audit: AuditResp ->
            audit.voiceReject = false
            auditResult.postValue(audit)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The callbacks are removed and the recorder cancelled, so no timer or recording outlives
        // the view model.
        removeCallbacks()
        recorder?.cancel()
    }
}
