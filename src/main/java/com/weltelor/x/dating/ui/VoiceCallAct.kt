/*
 * Runs an outgoing voice call to the matchmaker over an Agora RTC channel, from the microphone
 * permission prompt through ringing, answer detection and a running call timer to teardown. Once
 * permission is granted, startCall creates the engine and joins the channel, and a successful join
 * starts a looping ring, a 120-second give-up timer and a once-a-second server poll. Either that
 * poll or a matching name from the repository's channel subject calls onCallAnswered, which
 * unmutes the remote side and starts the duration timer. endCall is the main teardown path, and
 * onDestroy repeats it only when endCall never ran; both release the engine and clear the
 * companion's active flag that isInCall reports.
 */
package com.weltelor.x.dating.ui

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.dating.data.TeamAccount
import com.weltelor.x.dating.data.VoiceCallData
import com.weltelor.x.dating.data.VoiceCallThroughResp
import com.weltelor.x.dating.floatwindow.FloatWindowManager
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.service.FrontService
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.push.PushNavigator
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.app.utils.VoiceCallDialogs
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.LogUtils
import com.yhao.floatwindow.PermissionUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.voice_call_act.*
import org.json.JSONObject
import app.ui.viewutil.DisplayUtil

/**
 * The screen for one call, with the call state kept in its fields; onStop and the zoom-out button
 * hand the call to a float window, and startFromBackground reopens the screen.
 */
class VoiceCallAct : BaseActivity(), View.OnClickListener {

    private var rtcEngine: RtcEngine? = null
    /**
     * Stays 0 until onStart, then switches between STATE_FOREGROUND and STATE_BACKGROUND;
     * onCallAnswered and the app-event observer read it to decide whether to reopen the screen.
     */
    private var lifecycleState: Int = 0
    /**
     * Holds only the answer poll from startCallPolling; the duration timer goes through
     * addDisposable instead, so this field is disposed by hand in onCallAnswered and onDestroy.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Whole seconds since the call was answered, counted by startTimer; stays 0 while ringing, so
     * the 60-second checks in onClick and endCall apply only to answered calls.
     */
    private var chatDuration = 0L
    /**
     * Set only after permission is granted, so a call refused at the prompt never calls
     * FrontService.stop.
     */
    private var foregroundServiceStarted: Boolean = false
    private var fromType: Int = FROM_CHATROOM
    /**
     * Set once by onCallAnswered and never cleared.
     */
    private var callAnswered: Boolean = false
    private var callData: VoiceCallData? = null
    /**
     * Set when the permission rationale is shown; it keeps endCall from opening the message screen
     * after such a refusal.
     */
    private var permissionDenied: Boolean = false
    /**
     * Holds the confirm dialog shown while a popup call is still ringing, so onCallAnswered can
     * dismiss it; its dismiss listener clears the field.
     */
    private var hangUpDialog: AlertDialog? = null
    /**
     * Set by endCall, so a later onStop shows no float window and onDestroy skips a second
     * teardown.
     */
    private var finished: Boolean = false
    /**
     * Taken first in onCreate, so the join-time metric and the unanswered hang-up time include
     * layout and the permission prompt.
     */
    private var callStartTime = 0L


    /**
     * Back presses do nothing, so the screen is left only by hang-up, zoom-out, or a path that
     * calls endCall.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        callStartTime = System.currentTimeMillis()
        // Raised before anything else; only endCall and onDestroy lower it again.
        active = true
        super.onCreate(savedInstanceState)
        callData = intent.getParcelableExtra(DATA_KEY)
        fromType = intent.getIntExtra(FROM_KEY, FROM_CHATROOM)
        // With no call data, endCall runs at once; the engine is still null, and for a popup
        // origin it also opens the matchmaker conversation, since the call is unanswered and no
        // rationale was shown.
        if (callData == null) {
            endCall()
            return
        }
        setContentView(R.layout.voice_call_act)
        initViews()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A grant starts the call and the foreground service and records that the service is
        // running; a refusal goes straight to endCall. Either way the outcome is tracked as 1 or
        // 0.
        PermissionUtils.requestPermissions(this, PERMISSIONS, object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) {
                    startCall()
                    FrontService.start(BaseApplication.me, getString(R.string.name_matchmaker), FrontService.TYPE_VOICE_CALL)
                    foregroundServiceStarted = true
                } else {
                    endCall()
                }
                EventTracker.sendUserBehaviorComplement(pageId(), "e_matchmaker_calling_voice_authorize", arrayMapOf("is_success" to (if (granted) 1 else 0)))
            }

            override fun onRationaleShown() {
                permissionDenied = true
            }
        }, false, false)
        StatusBarUtils.setupStatusBar(this)
        // All three subscriptions go through addDisposable: the channel subject can mark the call
        // answered, the app event bus can reopen the screen, and logout ends the call.
        observeChannelEnded()
        observeAppRecords()
        observeSessionInvalid()
        pageHelper.setPageExtras(JSONObject().apply {
            put("matchmaker_calling_from", if (fromType == FROM_POPUP) "popup" else "chatroom")
        })
    }

    /**
     * The null check makes this a no-op on repeat calls, because both endCall and onDestroy may
     * reach it; the static destroy runs after leaving the channel.
     */
    private fun leaveAndDestroyEngine() {
        val engine = rtcEngine
        if (engine != null) {
            engine.leaveChannel()
            RtcEngine.destroy()
            rtcEngine = null
        }
    }

    private fun initViews() {
        // A null TeamAccount is skipped; a null image url is passed to the loader as null rather
        // than being sized down by withSizeQuarter.
        ConfigRepository.getInstance().getTeamAccountLive(-1001L)
            .observe(this, Observer<TeamAccount> {
                it?.let { teamAccount ->
                    XApp.imageLoader.load(avatar_matchmaker, teamAccount.image?.url?.let { url -> ImageUrls.withSizeQuarter(url) }
                    )
                }
            })
        hang_up.setOnClickListener(this)
        zoom_out.setOnClickListener(this)
        switch_mute.setOnClickListener(this)
        switch_speaker.setOnClickListener(this)
        if (fromType == FROM_POPUP) {
            dialing_tip.text = "马上为你介绍会员情况..."
        } else {
            dialing_tip.text = "正在接通中，请稍候..."
        }
        // Both switches start disabled and unselected: speaker becomes usable after the channel
        // join succeeds, mute only once the call is answered.
        switch_mute.isEnabled = false
        switch_mute.isSelected = false
        switch_speaker.isEnabled = false
        switch_speaker.isSelected = false

    }

    /**
     * Both the server poll and the channel subject can report an answer, so the guard makes any
     * call after the first a no-op.
     */
    private fun onCallAnswered() {
        if (callAnswered) {
            return
        }
        callAnswered = true
        timerDisposable?.dispose()
        timerDisposable = null
        switch_mute.isEnabled = true
        switch_mute.setImageResource(R.drawable.icon_mute_close)
        dialing_tip.visibility = View.INVISIBLE
        earphone_tip.visibility = View.INVISIBLE
        calling_tip_layout.visibility = View.VISIBLE
        mute_text.setTextColor(resources.getColor(R.color.white))
        // Stops the ring and lifts the remote mute that initRtcEngine set, so the other side
        // becomes audible only from this point.
        rtcEngine?.stopAudioMixing()
        rtcEngine?.muteAllRemoteAudioStreams(false)
        FloatWindowManager.getInstance().setStatus(getString(R.string.text_calling))
        startTimer()
        // A pending popup hang-up dialog is closed, because its choice was made for a call that
        // was still ringing.
        hangUpDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        PushNavigator.clearPending()
        // If the screen is stopped, it is brought back to the front for the answered
        // call.
        if (lifecycleState == STATE_BACKGROUND) {
            VoiceCallAct.startFromBackground(BaseApplication.me)
        }
        EventTracker.sendUserBehaviorComplement(pageId(), "e_matchmaker_calling_success", emptyMap())
        // The event time is sent in whole seconds: the header clock's milliseconds divided by
        // 1000.
        EventTracker.sendUserBehaviorComplement(pageId(), "e_calling_success_push_arrival", arrayMapOf("event_precise_time" to (HeaderInterceptor.now().time / 1000).toString()))
    }

    override fun onStart() {
        lifecycleState = STATE_FOREGROUND
        super.onStart()
    }

    override fun onStop() {
        lifecycleState = STATE_BACKGROUND
        // Leaving a live call shows the float window with a dialing or calling status, but only
        // when PermissionUtil.hasPermission(applicationContext) is true.
        if (!finished && PermissionUtil.hasPermission(applicationContext)) {
            // The float window's status reads calling or dialing, depending on whether the call
            // was answered.
            val status = getString(if (callAnswered) R.string.text_calling else R.string.text_dailing)
            FloatWindowManager.getInstance().start(this, -1001L, object : FloatWindowManager.FloatWindowListener {
                override fun onShow() {
                }

                override fun onHide() {
                }

            }, status)
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The answer poll is not in addDisposable, so it is disposed here whether or not endCall
        // already ran.
        timerDisposable?.dispose()
        // A screen destroyed without the end path still releases the call.
        if (!finished) {
            if (foregroundServiceStarted) {
                FrontService.stop(BaseApplication.me)
            }
            leaveAndDestroyEngine()
            active = false
        }
    }

    private fun startCall() {
        initRtcEngine()
        joinChannel()
    }

    private fun initRtcEngine() {
        // The Agora app id is chosen from two string resources, depending on whether the online
        // host is configured.
        val appId = if (EnvironmentConfig.isOnlineHost()) getString(R.string.agora_app_id_online) else getString(R.string.agora_app_id)
        try {
            rtcEngine = RtcEngine.create(this.baseContext, appId, rtcEventHandler)
        } catch (e: Exception) {
            // A failed engine creation is rethrown with its stack trace, so the screen crashes
            // rather than running without an engine.
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e))
        }
        // Communication profile with the microphone live, all remote audio muted until
        // onCallAnswered, and output on the earpiece to match the unselected speaker switch.
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        rtcEngine?.muteLocalAudioStream(false)
        rtcEngine?.muteAllRemoteAudioStreams(true)
        rtcEngine?.setEnableSpeakerphone(false)
    }

    private fun joinChannel() {
        // The uid is the account's user id converted to Int. A null result, meaning there is no
        // engine, is treated like any non-zero failure code: the screen ends, a toast shows, and
        // the code is tracked.
        val joinResult = rtcEngine?.joinChannel(callData?.roomToken, callData?.channelName, "Extra Optional Data", AccountRepository.getUserId().toInt())
        if (joinResult == null || joinResult != 0) {
            endCall()
            ToastUtil.showShortToast(getString(R.string.text_fail_enter_room))
            val map = HashMap<String, Any?>()
            map.put("dating_channel_access_fail_reason", joinResult)
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_fail", map)
        }
    }

    /**
     * endCall can run more than once, for example when a user goes offline and an error follows;
     * finish is guarded by isFinishing and the engine release by its null check, but the tracking
     * events are sent again.
     */
    private fun endCall() {
        EventTracker.sendUserBehaviorComplement(pageId(), "e_matchmaker_chatting_hanguptime", hashMapOf("matchmaker_chatting_time" to chatDuration))
        EventTracker.sendUserBehaviorComplement(pageId(), "e_calling_chatting_finnish", hashMapOf("event_precise_time" to (HeaderInterceptor.now().time / 1000).toString()))
        // finished is set before finish so the onStop and onDestroy that finishing triggers skip
        // the float window and the second teardown.
        this@VoiceCallAct.finished = true
        if (!isFinishing) {
            finish()
        }
        FloatWindowManager.getInstance().dismiss()
        rtcEngine?.stopAudioMixing()
        if (foregroundServiceStarted) {
            FrontService.stop(BaseApplication.me)
        }
        leaveAndDestroyEngine()
        active = false
        // An unanswered popup call that was not refused through the rationale opens the matchmaker
        // conversation.
        if (!callAnswered && fromType == FROM_POPUP && !permissionDenied) {
            MessagesAct.start(this, Conversation.MATCH_MAKER_ID)
        }
        // Uses the same 60-second limit as the hang-up confirm dialog: an answered call of 45
        // seconds calls setInCall, one of 61 seconds does not.
        if (callAnswered && chatDuration <= 60) {
            VoiceCallDialogs.setInCall()
        }
    }

    private fun observeAppRecords() {
        // Reopens the screen only when the app comes to the foreground without a restore, this
        // screen is stopped, and the current event's class is this activity.
        addDisposable(AppEventBus.events().subscribe { record: AppEventBus.AppEvent ->
            if (record.foreground &&
                !record.restored &&
                this@VoiceCallAct.lifecycleState == STATE_BACKGROUND &&
                VoiceCallAct::class.java.name == AppEventBus.currentEvent().className) {
                VoiceCallAct.startFromBackground(BaseApplication.me)
            }
        })
    }

    private fun observeSessionInvalid() {
        addDisposable(AccountRepository.observeUserLogout().subscribe {
            endCall()
        })
    }

    /**
     * Every channel name emitted that equals this call's channel marks the call answered; it is
     * observed on the main thread because onCallAnswered changes views.
     */
    private fun observeChannelEnded() {
        addDisposable(DatingRepository.getInstance()
            .getChannelSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == callData?.channelName){
                    onCallAnswered()
                }
            })
    }

    /**
     * Work that touches views or calls endCall is posted with runOnUiThread.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        // Any remote user leaving ends the call, whatever the reason code.
        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread {
                ToastUtil.showLongToast(getString(R.string.text_other_exit))
                endCall()
            }
        }

        // Join latency is measured in milliseconds from callStartTime; ringing and the answer poll
        // begin only after a successful join.
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            val spend = System.currentTimeMillis() - callStartTime
            val map = HashMap<String, Any?>()
            map.put("dating_channel_access_time", spend)
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_time", map)
            runOnUiThread {
                startRingingAndTimeout()
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
        }

        override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        }

        // Every engine error is tracked with its code and ends the call with a toast.
        override fun onError(err: Int) {
            super.onError(err)
            val map = HashMap<String, Any?>()
            map.put("dating_channel_access_fail_reason", err)
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_fail", map)
            runOnUiThread {
                endCall()
                ToastUtil.showLongToast("语音连接失败，请重连")
            }
        }

        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        }

        // A lost connection only shows a toast; the call is kept.
        override fun onConnectionLost() {
            runOnUiThread {
                ToastUtil.showLongToast("您当前网络环境不佳！")
            }

        }
    }

    override fun onClick(v: View) {
        // Hang-up checks its cases in order: an answered call of 60 s or less asks first; a
        // ringing popup call asks through a dialog kept in hangUpDialog; any other answered call
        // ends at once, and so does any other ringing call.
        when (v.id) {
            R.id.hang_up -> {
                if (callAnswered && chatDuration <= 60) {
                    VoiceCallDialogs.showExitDialog(this) {
                        EventTracker.sendModuleClick(pageId(), "e_matchmaker_chatting_hangup",
                            arrayMapOf("hangup_time" to chatDuration))
                        endCall()
                    }
                } else if (fromType == FROM_POPUP && !callAnswered) {
                    val dialog = DialogHelper.showVoiceCallExitDialog(this) {
                        // The state is checked again at confirm time, so the tracked event matches
                        // what the call is when the user confirms.
                        if (callAnswered) {
                            EventTracker.sendModuleClick(pageId(), "e_matchmaker_chatting_hangup",
                                arrayMapOf("hangup_time" to chatDuration))
                            endCall()
                            return@showVoiceCallExitDialog
                        }
                        // Unanswered time is whole seconds since onCreate; for example, 12 500 ms
                        // gives 12.
                        val hangup_time = (System.currentTimeMillis() - callStartTime) / 1000
                        EventTracker.sendModuleClick(pageId(), "e_matchmaker_calling_hangup",
                            arrayMapOf("hangup_time" to hangup_time))
                        endCall()
                    }

                    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            hangUpDialog = null
                        }
                    })
                    hangUpDialog = dialog
                } else if (callAnswered) {
                    EventTracker.sendModuleClick(pageId(), "e_matchmaker_chatting_hangup",
                        arrayMapOf("hangup_time" to chatDuration))
                    endCall()
                } else {
                    val hangup_time = (System.currentTimeMillis() - callStartTime) / 1000
                    EventTracker.sendModuleClick(pageId(), "e_matchmaker_calling_hangup",
                        arrayMapOf("hangup_time" to hangup_time))
                    endCall()
                }


            }
            R.id.zoom_out -> {
                // Without the overlay permission the user is asked first, and the task moves back only once the float
                // window shows. Otherwise the window starts and the task moves back immediately.
                if (!PermissionUtil.hasPermission(applicationContext)) {
                    this@VoiceCallAct.dialogBuilder().title("浮窗权限")
                        .content("挂起功能需要您授予悬浮窗权限")
                        .positive("确定", Runnable {
                            val status = getString(if (callAnswered) R.string.text_calling else R.string.text_dailing)
                            FloatWindowManager.getInstance().start(this, -1001L, object : FloatWindowManager.FloatWindowListener {
                                override fun onShow() {
                                    moveTaskToBack(true)
                                    // The status is read again when the window shows, because the
                                    // call may have been answered while the permission dialog was
                                    // open.
                                    val status = getString(if (callAnswered) R.string.text_calling else R.string.text_dailing)
                                    FloatWindowManager.getInstance().setStatus(status)
                                }

                                override fun onHide() {
                                }

                            }, status)
                        })
                        .negative("取消", Runnable {
                        })
                        .show()
                } else {
                    val status = getString(if (callAnswered) R.string.text_calling else R.string.text_dailing)
                    FloatWindowManager.getInstance().start(this, -1001L, object : FloatWindowManager.FloatWindowListener {
                        override fun onShow() {
                        }

                        override fun onHide() {
                        }

                    }, status)
                    moveTaskToBack(true)
                }

            }
            R.id.switch_mute -> {
                toggleMute()
            }
            R.id.switch_speaker -> {
                toggleSpeaker()
            }
            else -> {

            }
        }

    }

    /**
     * 是否静音
     */
    private fun toggleMute() {
        // Selected means muted; the engine's local mute follows the new selection, and the icon
        // swaps with it.
        if (switch_mute.isSelected) {
            switch_mute.setSelected(false)
            switch_mute.setImageResource(R.drawable.icon_mute_close)
        } else {
            switch_mute.setSelected(true)
            switch_mute.setImageResource(R.drawable.icon_mute_open)
        }
        rtcEngine?.muteLocalAudioStream(switch_mute.isSelected)
        EventTracker.sendModuleClick(pageId(), "e_matchmaker_chatting_mute")
    }

    /**
     * 调整当前的声音输出为听筒或扬声器
     */
    private fun toggleSpeaker() {
        // Selected means the speakerphone is on; the engine follows the new selection.
        if (switch_speaker.isSelected) {
            switch_speaker.setSelected(false)
            switch_speaker.setImageResource(R.drawable.icon_speaker_close)
        } else {
            switch_speaker.setSelected(true)
            switch_speaker.setImageResource(R.drawable.icon_speaker_open)
        }
        rtcEngine?.setEnableSpeakerphone(switch_speaker.isSelected)
    }

    /**
     * 头像放大动画
     */
    private fun startAvatarPulse() {
        // Scales the avatar from 1x to 2x over 300 ms with acceleration, so a 73 dp avatar grows
        // to 146 dp.
        val valueAnimator = ValueAnimator.ofFloat(1f, 2f)
        valueAnimator.addUpdateListener { animator ->
            val animatedValues = animator.animatedValue as Float
            val lp = avatar_matchmaker.layoutParams
            lp.height = (DisplayUtil.dpToPx(73f) * animatedValues).toInt()
            lp.width = (DisplayUtil.dpToPx(73f) * animatedValues).toInt()
            avatar_matchmaker.requestLayout()
        }
        valueAnimator.duration = 300
        valueAnimator.interpolator = AccelerateInterpolator()
        valueAnimator.start()
    }

    private fun startTimer() {
        addDisposable(RxUtils.runEvery(1000, Action {
            runOnUiThread {
                // Each tick adds a second and then formats it: hours appear only when non-zero,
                // minutes are unpadded, and seconds have two digits. For example, 65 gives 1:05
                // and 3725 gives 1:2:05.
                chatDuration++
                val currentHours = chatDuration / 3600
                val currentMinutes = chatDuration % 3600 / 60
                val currentSeconds = chatDuration % 3600 % 60

                val callingText = "${if (currentHours == 0L) "" else "$currentHours" + ":"}" +
                        "${currentMinutes}" + ":" +
                        if (currentSeconds < 10) "0${currentSeconds}" else "${currentSeconds}"
                calling_time.text = callingText
            }
        }))
    }

    private fun startRingingAndTimeout() {
        // Agora's mixing plays the file with loopback true, which only the local side hears,
        // without replacing the microphone, and a cycle of -1 repeats it until onCallAnswered or
        // endCall stops it.
        rtcEngine?.startAudioMixing("/assets/mp3/ring.mp3", true, false, -1)
        // After 1000 × 120 ms, which is 2 minutes, a call that is still unanswered shows a toast
        // and ends.
        runDelayed(Action {
            if (!callAnswered) {
                ToastUtil.showLongToast(getString(R.string.text_matchmaker_calling))
                endCall()
            }
        }, 1000L * 120)
        switch_speaker.isEnabled = true
        startCallPolling()
    }

    private fun startCallPolling() {
        // Every second a new server request is made and its subscription is not kept; an answer
        // counts only while the lifecycle is at least CREATED, and errors are only logged, so
        // polling goes on.
        timerDisposable = RxUtils.runEvery(1000, Action {
            val channelName = callData?.channelName
            channelName?.run {
                DatingRepository.getInstance().getVoiceCallThrough(this).subscribe(Consumer<VoiceCallThroughResp> {
                    LogUtils.debug(TAG, "loopToGetVoiceCallResult, channelName = $channelName, result = $it")
                    if (it.isCallThrough && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        onCallAnswered()
                    }
                }, Consumer<Throwable> {
                    LogUtils.error(TAG, "loopToGetVoiceCallResult", it)
                })
            }
        })
    }

    companion object {
        const val TAG = "VoiceCallAct"

        private const val DATA_KEY = "VoiceCallAct.data"
        private const val FROM_KEY = "VoiceCallAct.from"
        private const val FROM_POPUP = 1
        private const val FROM_CHATROOM = 2

        const val STATE_FOREGROUND = 1
        const val STATE_BACKGROUND = 2

        /**
         * Shared by all instances, so isInCall reports a call from anywhere in the app.
         */
        private var active = false

        private val PERMISSIONS = arrayOf(
                Manifest.permission.RECORD_AUDIO
        )

        fun start(activity: Activity, data: VoiceCallData, from: Int) {
            // Refuses to open while a video chat is alive; createIntent also checks the
            // masked-party video chat.
            if (VideoChatActivity.isAlive()) {
                val tip = BaseApplication.me.getString(R.string.tip_videochat_is_calling)
                ToastUtil.showLongToast(tip)
                return
            }

            val intent = Intent(activity, VoiceCallAct::class.java)
            intent.putExtra(DATA_KEY, data)
            intent.putExtra(FROM_KEY, from)
            activity.startActivity(intent)
        }

        fun startFromBackground(context: Context) {
            // In the foreground the screen starts directly; otherwise the same intent is sent
            // through a PendingIntent, and a cancelled PendingIntent is ignored. Neither intent
            // carries call data.
            if (AppEventBus.isForeground()) {
                val intent = Intent(context, VoiceCallAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, VoiceCallAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pi = PendingIntent.getActivity(context, 100002, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                try {
                    pi.send()
                } catch (e: PendingIntent.CanceledException) {
                }
            }
        }

        fun createIntent(context: Context, data: VoiceCallData, source: Int): Intent? {
            // Returns null, after a toast, while either video chat is live; callers must check for
            // null before starting the intent.
            if (VideoChatActivity.isAlive() || MaskedPartyVideoChatAct.isActive()) {
                ToastUtil.showShortToast(BaseApplication.me.getString(R.string.tip_videochat_is_calling))
                return null
            }
            val intent = Intent(context, VoiceCallAct::class.java)
            intent.putExtra(DATA_KEY, data)
            intent.putExtra(FROM_KEY, source)
            return intent

        }

        fun isInCall(): Boolean {
            return active
        }
    }

    override fun pageId(): String = "p_matchmaker_calling"

}
