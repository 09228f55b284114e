/*
 * Runs a one-to-one scheduled video or voice call on a real-time RTC engine, moving each side
 * through the stages idle, entered, ready and online, with extra quit and dropped stages for the
 * other side. Once microphone and camera are granted, the engine is created, configured and
 * joined. Engine callbacks arrive off the main thread and are posted back to move remoteState,
 * while the user's ready tap moves localState. When both sides are ready, a three-second countdown
 * shows the remote video and starts a countdown to the call's end, after which the screen
 * finishes. Throughout, a two-second heartbeat reports the local stage, and pushes about the
 * dating, bans, logout or unmatching close the screen; a floating window, a voice fallback on poor
 * network and per-dating preferences for call type and elapsed seconds keep the call going across
 * minimizing and reopening.
 */
package com.weltelor.x.dating.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltelor.app.R;
import com.weltelor.x.app.AppEventBus;
import com.weltelor.x.app.XApp;
import com.weltelor.x.base.BaseActivity;
import com.weltelor.x.common.config.repository.ConfigRepository;
import com.weltelor.x.dating.data.Dating;
import com.weltelor.x.dating.data.DatingConfig;
import com.weltelor.x.dating.data.DatingHearts;
import com.weltelor.x.dating.data.DatingStatus;
import com.weltelor.x.dating.floatwindow.FloatWindowManager;
import com.weltelor.x.dating.repository.DatingRepository;
import com.weltelor.x.dating.report.DatingStatsReporter;
import com.weltelor.x.dating.service.FrontService;
import com.weltelor.x.db.user.User;
import com.weltelor.x.db.user.profile.UserUtils;
import com.weltelor.x.longlink.LongLinkHelper;
import com.weltelor.x.masked_party.ui.MaskGroupChatAct;
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct;
import com.weltelor.x.message.repository.MatchRepository;
import com.weltelor.x.network.EnvironmentConfig;
import com.weltelor.x.network.UserStatusNotifier;
import com.weltelor.x.network.interceptor.HeaderInterceptor;
import com.weltelor.x.permission.PermissionUtils;
import com.weltelor.x.repository.AccountRepository;
import com.weltelor.x.repository.UserRepository;
import com.weltelor.x.statistics.EventTracker;
import com.weltelor.x.ui.ToastUtil;
import com.weltelor.app.utils.DateUtils2;
import com.weltelor.app.utils.DialogHelper;
import com.weltelor.app.utils.StatusBarUtils;
import com.weltelor.app.utils.UrlHelper;
import com.garvolia.common.android.animation.AndroidUtils;
import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.rx.RxUtils;
import com.garvolia.common.android.util2.LogUtils;
import com.garvolia.common.android.j.prefs.StringPreference;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Triple;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import widget.VDraweeView;
import widget.VFrame_Anim;

/**
 * 视频通话
 */
public class VideoChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoChatActivity";

    // 视频还是语音
    private static final String TYPE_VIDEO = "video";
    /**
     * The type string is stored after the dating id in chatTypePref and read back in onCreate, so
     * changing these values stops stored entries from matching.
     */
    private static final String TYPE_VOICE = "voice";

    // 主持角色
    private static final int ROLE_BROADCASTER = 1;
    // 观众角色
    private static final int ROLE_AUDIENCE = 2;
    // 确认IDLE
    private static final int STAGE_IDLE = 1;
    // 通话界面可以展示，已经进入界面，未准备
    private static final int STAGE_ENTERED = 2;
    // 已准备
    private static final int STAGE_READY = 3;
    // 已经通话，计时
    private static final int STAGE_ONLINE = 4;
    // 客户端上报退出，即关闭界面
    private static final int STAGE_QUIT = -1;

    /**
     * Used only for remoteState when the peer drops mid-call; like STAGE_QUIT it sits below every
     * other stage, so every ">= STAGE_READY" and "> STAGE_READY" check is false for it, and
     * STAGE_NAMES has no entry for it.
     */
    private static final int STAGE_OPPONENT_LEFT = -100;

    // 通话状态
    private int remoteState = 1;
    /**
     * Both stages start at STAGE_IDLE (1); localState changes through setLocalState and the quit
     * path, remoteState through setRemoteState and startOpponentExitWait. Many gates compare them
     * numerically, so the stage values must keep their order.
     */
    private int localState = 1;
    /**
     * Taken before super.onCreate, so the channel access time reported in onJoinChannelSuccess
     * covers the whole screen setup.
     */
    private long createdAt;
    /**
     * Set by the engine's own-join and peer-join callbacks; reportChannelReady fires only when
     * both are true, and neither is ever cleared.
     */
    private boolean selfJoined, peerJoined;
    private String callType = TYPE_VIDEO;
    /**
     * Limits the poor-network voice prompt to once per screen instance.
     */
    private boolean voiceSwitchPrompted = false;
    /**
     * Start time of the current seven-second window of very poor local downlink reports, checked
     * in checkNetworkSwitch.
     */
    private Pair<Long, Integer> qualityBadSample;


    /**
     * Holds "<dating id>:<call type>", e.g. "42:voice"; written when the call falls back to voice,
     * so reopening the same dating starts as a voice call.
     */
    private final static StringPreference chatTypePref = new StringPreference("datingChatType", null, false);
    /**
     * Holds "<dating id>:<seconds>", e.g. "42:95"; saved in onDestroy and read in onCreate, so the
     * elapsed count continues for the same dating.
     */
    private final static StringPreference videoDatingTimePref = new StringPreference("video_dating_time", null, false);
    /**
     * Counts duration-timer ticks, roughly one per second while online, and is restored and saved
     * through videoDatingTimePref.
     */
    private long chatSeconds = 0;

    /**
     * True from before super.onCreate until after super.onDestroy; the flag is static, so it
     * reflects whichever instance last changed it.
     */
    public static boolean isAlive() {
        return alive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdAt = System.currentTimeMillis();
        alive = true;
        super.onCreate(savedInstanceState);
        // Views must be found in initViews before the permission callback runs startCallFlow,
        // which uses them; the engine itself is created only after both permissions are granted.
        setContentView(R.layout.video_chat_act);

        dating = getIntent().getParcelableExtra(EXTRA_DATING);
        // Without the parcelable dating the screen finishes at once; launch() sends no such extra,
        // so a fresh instance created by it ends here, and onDestroy skips saving because dating
        // is null.
        if (dating == null) {
            finish();
            return;
        }
        String chatType = chatTypePref.get();
        if (chatType != null) {
            // For a stored "42:voice" and dating id 42, parts are ["42", "voice"] and callType
            // becomes voice before views and engine are set up, so every later setup takes its
            // voice branch.
            String[] parts = chatType.split(":");
            if (Long.parseLong(parts[0]) == dating.getId()) {
                // 如果本次的视频通话，之前切换过语音聊天模式，则需要改为语音聊天
                callType = parts[1];
            }
        }
        // 页面保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 初始化界面
        initViews();

        // 请求权限，开始
        PermissionUtils.requestPermissions(this, PERMISSIONS, this::onPermissionResult, false, false);

        // 状态栏工具
        StatusBarUtils.setupStatusBar(this);

        // 开始心跳
        startHeartbeat();
        // 观察app生命周期
        observeAppEvents();
        // Each observer below ends the call through exitCall(false) when its event concerns this
        // dating or user; all subscriptions go through addDisposable, and the app-event observer
        // above brings the stopped screen back when the app returns to the foreground.
        observeDatingStatus();
        observeBanStatus();
        observeLogout();
        observeLastMatch();
        observeUnmatch();
        // app恢复时候需要读取通话时长
        restoreChatDuration();

        // 页面打点, extend
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is swallowed, leaving the page extras without the peer id.
        try {
            jsonObject.put("other_uid", dating.getDatingUserID());
        } catch (JSONException e) {
        }
        pageHelper.setPageExtras(jsonObject);
    }

    /**
     * A grant creates and joins the engine; a denial finishes the screen without creating it, so
     * rtcEngine stays null.
     */
    private void onPermissionResult(boolean success) {
        if (success) {
            // view准备好，现在可以加入channel
            startCallFlow();
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Caches the view references and shows the peer as idle with the exit button visible; the
     * engine does not exist yet, so nothing here may call rtcEngine.
     */
    private void initViews() {
        localVideoLayout = findViewById(R.id.local_video_view_container);
        remoteVideoLayout = findViewById(R.id.remote_video_view_container);
        otherInfoContainer = findViewById(R.id.dating_other_info_container);
        otherAvatar = findViewById(R.id.other_avatar);
        otherNameText = findViewById(R.id.other_name);
        otherStatusText = findViewById(R.id.other_status);
        bottomContainer = findViewById(R.id.bottom_container);
        exitButton = findViewById(R.id.dating_video_exit);
        toPrepareButton = findViewById(R.id.dating_to_prepare);
        zoomOutButton = findViewById(R.id.dating_zoom_out);
        preparedText = findViewById(R.id.dating_prepared_text);
        toPrepareTip = findViewById(R.id.dating_to_prepare_tip);
        toPrepareContainer = findViewById(R.id.dating_to_prepare_container);
        videoTimeText = findViewById(R.id.video_time);
        reportButton = findViewById(R.id.to_report);
        countdownText = findViewById(R.id.countdown_text);

        bottomCenterAnim = findViewById(R.id.bottom_container_center);
        bottomRightAnim = findViewById(R.id.bottom_container_right);

        videoTimeContainer = findViewById(R.id.video_time_container);
        voiceCallLayout = findViewById(R.id.voice_call_layout);
        otherImageVoice = findViewById(R.id.other_image_voice);
        otherNameVoice = findViewById(R.id.other_name_voice);

        observeOtherUser();
        // The peer id is a long turned into an int through intValue; the same conversion is used
        // for every uid given to the engine and to view tags, so they stay comparable.
        setRemoteState(STAGE_IDLE, Long.valueOf(dating.getDatingUserID()).intValue());

        toPrepareContainer.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        // Tapping the remote container swaps which container shows which renderer.
        remoteVideoLayout.setOnClickListener(this::onVideoAreaClicked);
    }

    private void onVideoAreaClicked(View view) {
        swapVideoViews();
    }

    private void observeOtherUser() {
        // LiveData observation tied to this activity's lifecycle; bindOtherUser acts only on the
        // first non-null user.
        UserRepository.INSTANCE.observeUserLiveData(dating.getDatingUserID()).observe(this, this::bindOtherUser);
    }

    private void bindOtherUser(User user) {
        if (user == null) {
            return;
        }
        // Later user updates are ignored once userInfoLoaded is set, so name and avatar stay as
        // first bound; the foreground service started below is stopped in onDestroy only when this
        // flag is true.
        if (userInfoLoaded) {
            return;
        }
        String nickname = UserUtils.getDisplayName(user);
        otherNameText.setText(nickname);
        otherNameVoice.setText(nickname);
        String avatar = UserUtils.getAvatarUrl(user);
        // A missing avatar URL leaves both image views unloaded; otherwise both get the same
        // half-size URL.
        if (avatar != null) {
            XApp.getImageLoader().load(otherAvatar, UrlHelper.INSTANCE.withSizeHalf(avatar));
            XApp.getImageLoader().load(otherImageVoice, UrlHelper.INSTANCE.withSizeHalf(avatar));
        }
        FrontService.start(XApp.instance, nickname, FrontService.TYPE_VIDEO_CALL);
        userInfoLoaded = true;
    }

    /**
     * peerUid is the peer uid, passed through to the video helpers. The label is shown both on
     * screen and in the floating window.
     */
    private void setRemoteState(int state, int peerUid) {
        // The label comes from the requested state; STAGE_ONLINE has no case below but still
        // updates the label to the in-call text on screen and in the floating window.
        String statusText = getStageLabel(state);

        remoteState = state;
        // STAGE_READY comes from the first decoded remote frame in video mode or the first decoded
        // audio in voice mode, and may start the ready countdown in showRemoteVideo; STAGE_QUIT
        // comes from the peer leaving after the local side went online, and hides its video.
        switch (state) {
            case STAGE_IDLE:
                exitButton.setVisibility(View.VISIBLE);
                break;
            case STAGE_ENTERED:
                break;
            case STAGE_READY:
                showRemoteVideo(peerUid);
                break;
            case STAGE_QUIT:
                ToastUtil.showLongToast("对方已退出");
                setRemoteVideoHidden(peerUid, true);
                break;
            case STAGE_OPPONENT_LEFT: {
                break;
            }
        }
        otherStatusText.setText(statusText);
        FloatWindowManager.getInstance().setStatus(statusText);
    }

    /**
     * Calls rtcEngine in several branches, so it is first called from startCallFlow after
     * initRtcEngine.
     */
    private void setLocalState(int state) {
        localState = state;
        switch (state) {
            // While idle nothing is sent or heard: local video and audio and all remote audio stay
            // muted, and the ready button stays disabled until the channel join succeeds.
            case STAGE_IDLE:
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteLocalAudioStream(true);
                rtcEngine.muteAllRemoteAudioStreams(true);
                toPrepareButton.setEnabled(false);
                break;
            // Reached from onJoinChannelSuccess on the UI thread; it enables the ready button and
            // puts it and the minimize button into the bottom slots.
            case STAGE_ENTERED:
                toPrepareButton.setEnabled(true);
                bottomCenterAnim.switchTo(toPrepareContainer);
                toPrepareTip.setVisibility(View.VISIBLE);
                bottomRightAnim.switchTo(zoomOutButton);
                break;
            // The user's ready tap: streams are unmuted and showRemoteVideo is tried with the peer
            // id, which starts the countdown only if the peer is already ready too.
            case STAGE_READY:
                bottomCenterAnim.switchTo(preparedText);
                toPrepareTip.setVisibility(View.INVISIBLE);
                rtcEngine.muteLocalVideoStream(false);
                rtcEngine.muteLocalAudioStream(false);
                rtcEngine.muteAllRemoteAudioStreams(false);
                showRemoteVideo(Long.valueOf(dating.getDatingUserID()).intValue());
                break;
            // Entered from the ready countdown and again when the call resumes after a peer drop;
            // startDurationTimer keeps only one timer.
            case STAGE_ONLINE:
                startDurationTimer();
                break;
        }
    }

    /**
     * Switches the bottom slots to the call clock and the report button on every call, but builds
     * the countdown only once per instance.
     */
    private void startDurationTimer() {
        otherInfoContainer.setVisibility(View.GONE);
        bottomCenterAnim.switchTo(videoTimeContainer);
        bottomRightAnim.switchTo(reportButton);
        exitButton.setVisibility(View.VISIBLE);

        if (durationTimer != null) {
            return;
        }
        // Remaining time is the dating end minus server time, e.g. an end 12 minutes after now
        // gives 720000 ms; without an end date 15 minutes are used. A non-positive remainder makes
        // CountDownTimer call onFinish at once, which ends the call.
        long duration;
        Date end = dating.getDating().getDatingEnd();
        if (end != null) {
            Date now = HeaderInterceptor.Companion.getServerTime();
            duration = end.getTime() - now.getTime();
        } else {
            duration = 15 * DateUtils.MINUTE_IN_MILLIS;
        }
        durationTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // chatSeconds grows by one on each tick instead of being derived from the
                // remaining time, so a restored count keeps adding across reopenings.
                chatSeconds += 1;
                // Renders mm:ss from the remaining time, e.g. 754321 ms gives m = 12 and s = 754 %
                // 60 = 34, shown as "12:34"; minutes above 99 print with more digits.
                long m = millisUntilFinished / DateUtils.MINUTE_IN_MILLIS;
                long s = (millisUntilFinished / 1000) % 60;
                String minutesText = String.valueOf(m);
                String secondsText = String.valueOf(s);
                if (m < 10) {
                    minutesText = "0" + minutesText;
                }

                if (s < 10) {
                    secondsText = "0" + secondsText;
                }
                String timeText = minutesText + ":" + secondsText;
                videoTimeText.setText(timeText);
                // True for a tick with 60000 to 60999 ms remaining; the clock then stays red for
                // the rest of the call.
                if (m == 1 && s == 0) {
                    ToastUtil.showLongToast("视频还有一分钟即将结束");
                    videoTimeText.setTextColor(VideoChatActivity.this.getResources().getColor(R.color.text_color_red));
                }
            }

            @Override
            public void onFinish() {
                // Cleared before exitCall, so onDestroy does not cancel a timer that has already
                // finished.
                durationTimer = null;
                exitCall(false);
            }
        };
        durationTimer.start();
        // The volume is checked once, when the duration timer is first created.
        checkVolume();
    }

    private void showRemoteVideo(int uid) {
        // A peer that reaches READY again during the 30-second drop wait stops that wait and hides
        // its counter.
        if (opponentTimer != null) {
            opponentTimer.cancel();
            opponentTimer = null;
            if (offlineCountdownText != null) {
                offlineCountdownText.setVisibility(View.GONE);
            }
        }

        // readyCountdownTimer exists only after the first 3-second countdown. This branch re-shows the
        // video and goes online with no countdown.
        if (readyCountdownTimer != null) {
            countdownText.setVisibility(View.GONE);

            // 切换继续显示视频
            setupRemoteVideo(uid, remoteVideoLayout);
            setLocalState(STAGE_ONLINE);
            setRemoteState(STAGE_ONLINE, uid);
        } else {
            // lifecycleState 2 means the screen is stopped, so it is brought forward before the
            // countdown when the call is minimized.
            if (lifecycleState == 2) {
                launch(XApp.instance);
            }
            // The countdown starts only when both stages are at least READY, which QUIT (-1) and
            // OPPONENT_LEFT (-100) fail; whichever side becomes ready second starts it.
            if (localState >= STAGE_READY && remoteState >= STAGE_READY) {
                countdownText.setVisibility(View.VISIBLE);
                readyCountdownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows the remaining seconds rounded up, e.g. 2990 ms gives 2989 / 1000 +
                        // 1 = 3, and 1000 ms gives 1.
                        countdownText.setText(String.format(Locale.getDefault(), "%d", (millisUntilFinished - 1) / 1000 + 1));
                    }

                    @Override
                    public void onFinish() {
                        countdownText.setVisibility(View.GONE);

                        // 切换继续显示视频
                        setupRemoteVideo(uid, remoteVideoLayout);
                        // Local ONLINE starts the call clock before the peer label switches to the
                        // in-call text.
                        setLocalState(STAGE_ONLINE);
                        setRemoteState(STAGE_ONLINE, uid);

                        // The dialog and the VideoCalling status are posted two seconds after
                        // going online, through the repository singleton rather than this screen.
                        AndroidUtils.runOnMainThreadDelayed(this::postVideoCallingStatus, 2000);
                    }

                    private void postVideoCallingStatus() {
                        DatingRepository.Companion.getInstance().showDialog();
                        DatingRepository.Companion.getInstance().postDatingStatus(dating.getDatingID(), DatingStatus.VideoCalling);
                    }
                };
                readyCountdownTimer.start();
            }
        }
    }

    /**
     * Only one drop wait runs at a time, and only when the peer was online. The peer view is
     * hidden, remoteState becomes OPPONENT_LEFT and, unless showRemoteVideo cancels the wait
     * first, the call ends after 30 seconds.
     */
    private void startOpponentExitWait() {
        if (opponentTimer != null) {
            return;
        }

        if (remoteState == STAGE_ONLINE) {
            setRemoteVideoHidden(Long.valueOf(dating.getDatingUserID()).intValue(), true);
            remoteState = STAGE_OPPONENT_LEFT;
            ToastUtil.showLongToast("对方意外退出，请等待30秒");
            opponentTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // offlineCountdownText is created in setupRemoteVideo; it counts 30 down to 1
                    // with the same rounding as the ready countdown.
                    offlineCountdownText.setVisibility(View.VISIBLE);
                    offlineCountdownText.setText(String.format(Locale.getDefault(), "%d", (millisUntilFinished - 1) / 1000 + 1));
                }

                @Override
                public void onFinish() {
                    opponentTimer = null;
                    exitCall(false);
                }
            };
            opponentTimer.start();
        }
    }

    /**
     * Order matters: the engine must exist before the encoder and local video are set up, video
     * must be enabled and the local canvas bound before joining, and the idle mutes apply before
     * any stream flows.
     */
    private void startCallFlow() {
        // 初始化rtc engine
        initRtcEngine();
        // 视频编码参数
        configureVideoEncoder();
        // 本地视频
        setupLocalVideo(localVideoLayout);

        // 本地状态准备
        setLocalState(STAGE_IDLE);
        // 加入channel
        joinChannel();
    }

    @Override
    protected void onDestroy() {
        // 隐藏浮窗
        FloatWindowManager.getInstance().dismiss();
        // 释放掉心跳
        disposeHeartbeat();
        // Timers are cancelled before the engine is destroyed, so none of their onFinish callbacks
        // can run exitCall afterwards.
        if (readyCountdownTimer != null) {
            readyCountdownTimer.cancel();
            readyCountdownTimer = null;
        }
        if (opponentTimer != null) {
            opponentTimer.cancel();
            opponentTimer = null;
        }
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        // Does nothing when the engine was never created, e.g. after a permission denial.
        leaveAndDestroyEngine();
        // userInfoLoaded is true only after bindOtherUser started the foreground service, so this
        // stop is paired with that start.
        if (userInfoLoaded) {
            FrontService.stop(XApp.instance);
        }
        // 保存通话时间
        if (dating != null) {
            // dating is null only when onCreate finished early; then nothing is saved or reported.
            saveChatDuration();
        }

        super.onDestroy();
        // Cleared after super.onDestroy, so isAlive stays true during the base class teardown.
        alive = false;
    }

    /**
     * Selected means muted: the first tap tints the icon and stops publishing local video, the
     * second reverses both. The first child of localVideoLayout is taken as the local renderer and
     * hidden while muted.
     */
    public void onLocalVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.muteLocalVideoStream(iv.isSelected());

        SurfaceView surfaceView = (SurfaceView) localVideoLayout.getChildAt(0);
        surfaceView.setZOrderMediaOverlay(!iv.isSelected());
        surfaceView.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing before the engine is created or after onDestroy released it.
     */
    public void muteLocalVideo(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalVideoStream(mute);
        }
    }

    /**
     * The same toggle as the video button, applied only to the local audio stream.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.MULTIPLY);
        }
        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    public void switchCamera() {
        rtcEngine.switchCamera();
    }

    /**
     * A confirmation is shown only for a user-started exit while online, and confirming sends the
     * quit heartbeat first. Every other path finishes at once, and the isFinishing check makes
     * repeated triggers from timers and pushes harmless.
     */
    public void exitCall(boolean safe) {
        if (safe && localState == STAGE_ONLINE) {
            DialogHelper.INSTANCE.showConfirmDialog(this, getString(R.string.r4dating_video_exit_confirm),
                    getString(R.string.r4dating_video_exit_stay), getString(R.string.r4dating_video_exit_quit), () -> {
                        hangUpAndQuit();
                        return Unit.INSTANCE;
                    });
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * The screen stays open if the quit heartbeat fails; on success localState becomes QUIT, so
     * the following exitCall(false) finishes without asking again.
     */
    private void hangUpAndQuit() {
        showProgressDialog();
        DatingHearts hearts = new DatingHearts(dating.getDatingID(), STAGE_NAMES.get(STAGE_QUIT));
        addDisposable(DatingRepository.Companion.getInstance().saveDatingHearts(hearts).subscribe(this::onQuitSuccess, this::onQuitError));
    }

    private void onQuitSuccess(DatingHearts datingHearts) throws Exception {
        hideProgressDialog();
        localState = STAGE_QUIT;
        exitCall(false);
    }

    private void onQuitError(Throwable throwable) throws Exception {
        hideProgressDialog();
    }

    /**
     * Used after a report: it sends the quit stage and finishes only on success; an error is
     * dropped and the screen stays.
     */
    public void sendQuitHeart() {
        DatingHearts hearts = new DatingHearts(dating.getDatingID(), STAGE_NAMES.get(STAGE_QUIT));
        addDisposable(DatingRepository.Companion.getInstance().saveDatingHearts(hearts).subscribe(this::onQuitHeartSent, VideoChatActivity::onQuitHeartError));
    }

    private static void onQuitHeartError(Throwable e) throws Exception {
    }

    private void onQuitHeartSent(DatingHearts hearts) throws Exception {
        exitCall(false);
    }

    /**
     * The app id depends on the configured host; a create failure is rethrown as a
     * RuntimeException carrying the stack trace, which crashes the screen.
     */
    private void initRtcEngine() {
        String appId = EnvironmentConfig.INSTANCE.isOnlineHost() ? getString(R.string.agora_app_id_online) : getString(R.string.agora_app_id);
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), appId, rtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        // Live broadcasting with the broadcaster role lets both participants publish, and sound
        // goes to the loudspeaker.
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setClientRole(ROLE_BROADCASTER);
        rtcEngine.enableWebSdkInteroperability(true);
        rtcEngine.setEnableSpeakerphone(true);

        // Observed LiveData, so the beauty settings are applied again each time the current user
        // changes.
        UserRepository.INSTANCE.getCurrentUserLiveData().observe(this, this::applyBeautyEffect);
    }

    private void applyBeautyEffect(User currentUser) {

        // Only a user whose gender is "male" gets the lower last two values (0.1, 0.1); a missing
        // user or missing info falls into the other branch with 0.3 and 0.4.
        if (currentUser == null || currentUser.getInfo() == null || !"male".equals(currentUser.getInfo().getGender())) {
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(1, 0.1f, 0.3f, 0.4f));
        } else {
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(1, 0.1f, 0.1f, 0.1f));
        }
    }

    private void configureVideoEncoder() {
        // Encodes at 15 fps in fixed portrait, with the size and Kbps bitrate chosen from server
        // config.
        Pair<VideoEncoderConfiguration.VideoDimensions, Integer> videoProfile = resolveVideoProfile();

        LogUtils.debug("VideoChatActivity", "video level : " + videoProfile.first.width + "x" + videoProfile.first.height + " BITRATE = " + videoProfile.second);
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                videoProfile.first,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                videoProfile.second,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
        // In voice mode video is never enabled, so no video is sent or decoded and only the voice
        // layout shows.
        if (callType.equals(TYPE_VOICE)) {
            voiceCallLayout.setVisibility(View.VISIBLE);
            localVideoLayout.setVisibility(View.INVISIBLE);
            remoteVideoLayout.setVisibility(View.INVISIBLE);
        } else {
            rtcEngine.enableVideo();
        }
    }

    /**
     * Builds the local renderer into the given container, which is localVideoLayout or, after a
     * swap, remoteVideoLayout.
     */
    private void setupLocalVideo(FrameLayout container) {
        //视频通话时才能使用本地视频，语音通话不启用本地视频
        if (callType.equals(TYPE_VOICE)) {
            container.setVisibility(View.INVISIBLE);
            return;
        }
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surfaceView);
        // Exactly one of the two renderers gets media-overlay z-order: the local one when
        // localOnTop is true, otherwise the remote one in setupRemoteVideo.
        if (localOnTop) {
            surfaceView.setZOrderMediaOverlay(true);
        }
        // The canvas uid is the account id cast to int, the same value passed to joinChannel.
        rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, (int) AccountRepository.INSTANCE.getUserId()));
    }

    private void setupRemoteVideo(int peerUid, FrameLayout container) {
        //视频通话时才能使用远端视频，语音通话不启用远端视频
        if (callType.equals(TYPE_VOICE)) {
            container.setVisibility(View.INVISIBLE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // A container that already holds a renderer and the offline text has two children, so its
        // renderer is just unhidden; swapVideoViews empties containers first to force a rebuild.
        if (container.getChildCount() >= 2) {
            setRemoteVideoHidden(peerUid, false);
            return;
        }

        SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        if (!localOnTop) {
            surfaceView.setZOrderMediaOverlay(true);
        }
        container.addView(surfaceView);
        // The renderer is tagged with peerUid just after this, so setRemoteVideoHidden can match
        // it; the local renderer has no tag.
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
        // 标记给谁
        surfaceView.setTag(peerUid);

        // Each freshly built remote renderer gets a new centered, hidden counter that replaces
        // this field, so the drop countdown always draws over the current remote container.
        offlineCountdownText = new TextView(VideoChatActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        offlineCountdownText.setTextColor(getResources().getColor(R.color.white));
        offlineCountdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        offlineCountdownText.setVisibility(View.GONE);
        container.addView(offlineCountdownText, params);
    }

    /**
     * localOnTop is flipped first so the z-order choice in the setup methods follows the new
     * arrangement, and each branch empties both containers before rebuilding, so a new renderer
     * and offline text are built instead of reused.
     */
    private void swapVideoViews() {
        if (!localOnTop) {
            localOnTop = true;
            // local top
            localVideoLayout.removeAllViews();
            setupRemoteVideo(Long.valueOf(dating.getDatingUserID()).intValue(), localVideoLayout);
            remoteVideoLayout.removeAllViews();
            setupLocalVideo(remoteVideoLayout);
        } else {
            localOnTop = false;
            // remote top
            localVideoLayout.removeAllViews();
            setupLocalVideo(localVideoLayout);
            remoteVideoLayout.removeAllViews();
            setupRemoteVideo(Long.valueOf(dating.getDatingUserID()).intValue(), remoteVideoLayout);
        }
    }

    /**
     * getLocalLayout and getRemoteLayout map the local and remote roles to containers according to
     * localOnTop.
     */
    private FrameLayout getLocalLayout() {
        if (!localOnTop) {
            return localVideoLayout;
        } else {
            return remoteVideoLayout;
        }
    }

    private FrameLayout getRemoteLayout() {
        if (!localOnTop) {
            return remoteVideoLayout;
        } else {
            return localVideoLayout;
        }
    }

    /**
     * Joins with the room token, the channel name and the account id as an int uid. A nonzero
     * return finishes the screen and records the code as an access failure; the join event at the
     * end is sent either way.
     */
    private void joinChannel() {

        int code = rtcEngine.joinChannel(
                dating.getRoomToken(),
                dating.getDating().getChannelName(),
                "Extra Optional Data",
                (int) AccountRepository.INSTANCE.getUserId());
        // 加入fail
        if (code != 0) {
            exitCall(false);
            ToastUtil.showShortToast("进入约会房间失败，请退出重进");
            Map<String, Object> map = new HashMap<>();
            map.put("dating_channel_access_fail_reason", String.valueOf(code));
            putDatingExtras(map);
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_fail", map);
        }
        Map<String, Object> map = new HashMap<>();
        putDatingExtras(map);
        EventTracker.sendUserBehaviorComplement(pageId(), "e_join_video_dating", map);
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void leaveAndDestroyEngine() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    /**
     * Looks only at the first child of the container now holding remote video, and changes it only
     * when its tag equals peerUid; an empty container or the untagged local renderer is left
     * alone.
     */
    private void setRemoteVideoHidden(int peerUid, boolean hidden) {
        FrameLayout layout = getRemoteLayout();
        View v = layout.getChildAt(0);
        if (v == null) {
            return;
        }
        Object tag = v.getTag();
        if (tag != null && (Integer) tag == peerUid) {
            v.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dating_to_prepare_container:
                // The seconds until the scheduled start by server time are logged with the ready
                // tap, e.g. 90000 ms is sent as "90".
                long millisToStart = DateUtils2.durationMillis(HeaderInterceptor.Companion.getServerTime(), dating.getDating().getDatingStart());
                Map<String, String> extras = new HashMap<>();
                extras.put("till_start_time", String.valueOf(millisToStart / 1000));
                extras.put("other_uid", String.valueOf(dating.getDatingUserID()));
                EventTracker.sendModuleClick(pageId(), "e_videocall_ready_button", extras);

                setLocalState(STAGE_READY);
                break;
            case R.id.dating_video_exit:
                EventTracker.sendModuleClick(pageId(), "e_videocall_exit_button", (Map<String, String>) null);
                exitCall(true);
                break;
            // Without overlay permission, a dialog offers to open the floating window, whose
            // onShow then moves the task back; with permission, the window starts and the task
            // moves back at once.
            case R.id.dating_zoom_out:
                EventTracker.sendModuleClick(pageId(), "e_videocall_minimize_button", (Map<String, String>) null);
                // 判断是否开启悬浮窗权限
                if (!com.yhao.floatwindow.PermissionUtil.hasPermission(getApplicationContext())) {
                    dialogBuilder().title("浮窗权限").content("挂起功能需要您授予悬浮窗权限").positive("确定", this::showFloatWindow).negative("取消", VideoChatActivity::onDialogCancel).show();
                    break;
                }
                FloatWindowManager.getInstance().start(this, dating.getDatingUserID(), new FloatWindowManager.FloatWindowListener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onHide() {

                    }
                }, getStageLabel(remoteState));
                moveTaskToBack(true);
                break;
            case R.id.to_report:
                // A completed report sends the quit stage and ends the call.
                DialogHelper.showReportDialog(this, dating.getDatingUserID(), this::sendQuitHeart);
                break;
        }

    }

    private static void onDialogCancel() {

    }

    private void showFloatWindow() {
        // 显示
        FloatWindowManager.getInstance().start(this, dating.getDatingUserID(), new FloatWindowManager.FloatWindowListener() {
            @Override
            public void onShow() {
                moveTaskToBack(true);
            }

            @Override
            public void onHide() {

            }
        }, getStageLabel(remoteState));
    }

    /**
     * Every two seconds the current local stage name goes out over the long link; the disposable
     * is released in onDestroy.
     */
    @SuppressLint("CheckResult")
    private void startHeartbeat() {
        heartbeatDisposable = RxUtils.runEvery(DateUtils.SECOND_IN_MILLIS * 2, this::sendHeartbeat);
    }

    private void sendHeartbeat() throws Exception {
        // IDLE has no STAGE_NAMES entry, so nothing is sent until the channel is joined; after a
        // successful quit, "quit" is sent.
        String stage = STAGE_NAMES.get(localState);
        if (stage != null) {
            DatingHearts hearts = new DatingHearts(dating.getDatingID(), stage);
            LongLinkHelper.INSTANCE.sendDatingHeart(hearts);
        }
    }

    private void checkRemoteState() {
        // exitRequested makes only the first check against an online peer call exitCall; any other
        // state shows the peer as idle.
        if (localState != STAGE_QUIT && remoteState == STAGE_ONLINE) {
            if (exitRequested) {
                // already exit
                return;
            }
            exitRequested = true;
            exitCall(false);
        } else {
            setRemoteState(STAGE_IDLE, Long.valueOf(dating.getDatingUserID()).intValue());
        }
    }

    private void disposeHeartbeat() {
        if (heartbeatDisposable != null) {
            heartbeatDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves before the user is ready, and QUIT counts as below READY; from READY
        // on, the press is consumed without calling super.
        if (localState < STAGE_READY) {
            exitCall(false);
        }
    }

    @Override
    protected void onStart() {
        // lifecycleState is 0 before the first onStart, 1 while started and 2 once stopped;
        // showRemoteVideo and onAppEvent check for 2 to bring the screen back.
        lifecycleState = 1;
        super.onStart();
    }

    @Override
    protected void onStop() {
        lifecycleState = 2;
        // The floating window is shown whenever the screen is stopped, e.g. when the user leaves
        // it mid-call.
        FloatWindowManager.getInstance().show();
        super.onStop();
    }

    private void observeAppEvents() {
        // 观察app生命周期
        addDisposable(AppEventBus.events().subscribe(this::onAppEvent));
    }

    private void onAppEvent(AppEventBus.AppEvent appEvent) throws Exception {
        // Only a plain foreground event, not a restore, while this screen is stopped and the event
        // bus names this class as current relaunches it.
        if (appEvent.getForeground() && !appEvent.getRestored() && lifecycleState == 2) {
            if (VideoChatActivity.class.getName().equals(AppEventBus.currentEvent().getClassName())) {
                launch(XApp.instance);
            }
        }
    }

    private void observeDatingStatus() {
        addDisposable(DatingRepository.Companion.getInstance().observeDatingPushStatus().subscribe(this::onDatingStatus));
    }

    private void onDatingStatus(Triple<Long, String, Long> status) throws Exception {
        // Matches the pushed dating ID; "absent", "both_absent", "cancel" and "finished" end the
        // call, while other statuses and the third value are ignored.
        if (status.getFirst().equals(dating.getDatingID()) &&
                ("absent".equals(status.getSecond()) || "both_absent".equals(status.getSecond()) || "cancel".equals(status.getSecond()) || "finished".equals(status.getSecond()))) {
            if ("finished".equals(status.getSecond())) {
                ToastUtil.showLongToast("约会已经结束");
            } else {
                ToastUtil.showLongToast("约会已失效，请查看最新状态");
            }
            exitCall(false);
        }
    }

    private void observeBanStatus() {
        addDisposable(UserStatusNotifier.INSTANCE.observeBanned().subscribe(this::onBanned));
    }

    private void onBanned(Boolean aBoolean) throws Exception {
        exitCall(false);
    }

    private void observeLogout() {
        addDisposable(AccountRepository.INSTANCE.observeUserLogout().subscribe(this::onLogout));
    }

    private void onLogout(Boolean aBoolean) throws Exception {
        // 用户退出
        exitCall(false);
    }

    private void observeUnmatch() {
        addDisposable(MatchRepository.Companion.getInstance().getUserUnMatchedObservable().subscribe(this::onUnmatched));
    }

    private void onUnmatched(Long matchID) throws Exception {
        // The unmatched id is compared with the peer's user id, with the Long unboxed for the
        // comparison.
        if (matchID == dating.getDatingUserID()) {
            exitCall(false);
        }
    }

    private void observeLastMatch() {
        addDisposable(DatingRepository.Companion.getInstance().observeLastMatch().subscribe(this::onLastMatch));
    }

    private void onLastMatch(Long datingId) throws Exception {
        // The pushed id is compared with dating.getId(), the same id used in both preference keys.
        if (datingId == dating.getId()) {
            exitCall(false);
        }
    }

    /**
     * Engine callbacks run on the engine's thread, so each UI change is posted with runOnUiThread,
     * while plain field writes such as selfJoined happen directly.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            DatingStatsReporter.reportRemoteVideoStats(pageId(), dating, stats);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            DatingStatsReporter.reportLocalVideoStats(pageId(), dating, stats);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            DatingStatsReporter.reportRemoteAudioStats(pageId(), dating, stats);
        }

        // In video mode the peer becomes READY on its first decoded frame; in voice mode the first
        // decoded audio does this instead, so exactly one of the two callbacks applies.
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            LogUtils.debug("VideoChatActivity", "onFirstRemoteVideoDecoded");
            if (callType.equals(TYPE_VIDEO)) {
                runOnUiThread(() -> {
                    if (dating.getDatingUserID() == uid) {
                        setRemoteState(STAGE_READY, uid);
                    }
                });
            }
        }

        @Override
        public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
            LogUtils.debug("VideoChatActivity", "onFirstRemoteAudioDecoded");
            if (callType.equals(TYPE_VOICE)) {
                runOnUiThread(() -> {
                    if (dating.getDatingUserID() == uid) {
                        setRemoteState(STAGE_READY, uid);
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // Before local ONLINE, including QUIT which is below READY, the peer falls back to
            // IDLE; once the local side is ONLINE the peer becomes QUIT, which toasts and hides
            // its video.
            if (localState <= STAGE_READY) {
                if (dating.getDatingUserID() == uid) {
                    // ready
                    runOnUiThread(() -> {
                        setRemoteState(STAGE_IDLE, Long.valueOf(dating.getDatingUserID()).intValue());
                    });
                }
            } else {
                if (dating.getDatingUserID() == uid) {
                    // online
                    runOnUiThread(() -> {
                        setRemoteState(STAGE_QUIT, Long.valueOf(dating.getDatingUserID()).intValue());
                    });
                }
            }
            DatingStatsReporter.reportKeyEvent(pageId(), dating, getDatingStage(), "other_leave_channel", "");
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            LogUtils.error(TAG, "onUserMuteVideo");
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            LogUtils.error(TAG, "onUserEnableVideo enabled = " + enabled);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            LogUtils.error(TAG, "onRemoteVideoStateChanged: state = " + state + " reason = " + reason + " elapsed = " + elapsed);
            // Every change is reported with STAGE_READY as the stage value. A stopped state with
            // reason code 5 makes this side fall back to voice, subject to the checks in
            // switchToVoiceForRemote.
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_READY, "onRemoteVideoStateChanged-" + state, "onRemoteVideoStateChangeReason-" + reason);

            if (state == Constants.REMOTE_VIDEO_STATE_STOPPED && reason == 5) {
                // 退化为语音聊天
                switchToVoiceForRemote();
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Own join: local ENTERED is posted to the UI thread, and the access time since
            // onCreate is reported, e.g. 1800 when the join took 1.8 s.
            runOnUiThread(() -> {
                setLocalEntered();
            });
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_ENTERED, "join_channel", "");
            selfJoined = true;
            reportChannelReady();

            long time = System.currentTimeMillis() - createdAt;
            Map<String, Object> map = new HashMap<>();
            map.put("dating_channel_access_time", time);
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_time", map);
        }

        private void setLocalEntered() {
            setLocalState(STAGE_ENTERED);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // A join by any other uid still sets peerJoined and reports, but only the peer's uid
            // changes remoteState.
            runOnUiThread(() -> {
                if (uid == dating.getDatingUserID()) {
                    setRemoteState(STAGE_ENTERED, uid);
                }
            });
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_ENTERED, "other_join_channel", "");
            peerJoined = true;
            reportChannelReady();
        }

        @Override
        public void onError(int err) {
            // Every engine error code is reported as an access failure and ends the screen with
            // the join-failure toast, whether or not it happens during joining.
            super.onError(err);
            Map<String, Object> map = new HashMap<>();
            map.put("dating_channel_access_fail_reason", String.valueOf(err));
            putDatingExtras(map);
            EventTracker.sendUserBehaviorComplement(pageId(), "e_dating_channel_access_fail", map);

            runOnUiThread(() -> {
                onJoinFailed();
            });
        }

        private void onJoinFailed() {
            exitCall(false);
            ToastUtil.showShortToast("进入约会房间失败，请退出重进");
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_READY, "onConnectionStateChanged-" + state, "onConnectionStateChangeReason-" + reason);

        }

        @Override
        public void onLocalVideoStateChanged(int state, int reason) {
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_READY, "onLocalVideoStateChanged-" + state, "onLocalVideoStateChangeReason-" + reason);

            // Only state 3 is acted on: reason 0 is ignored, reason 3 gets one toast and event and
            // any other reason gets the other; postLongToast is used here, where UI-thread code
            // uses showLongToast.
            if (state == 3) {
                switch (reason) {
                    case 0:
                        // 摄像头正常
                        break;
                    case 3: {
                        ToastUtil.postLongToast("当前摄像头被占用，请关闭其他视频中的应用");
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("dating_problem_detail", reason);
                        EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_video_unavailable", params);
                        break;
                    }
                    default: {
                        ToastUtil.postLongToast("当前摄像头状态异常，请重启牵手应用");
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("dating_problem_detail", reason);
                        EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_video_error", params);
                        break;
                    }
                }
            }
        }

        @Override
        public void onLocalAudioStateChanged(int state, int reason) {
            // The same mapping as the video handler, applied to the microphone and without the
            // key-event report.
            if (state == 3) {
                switch (reason) {
                    case 0:
                        //麦克风正常
                        break;
                    case 3: {
                        ToastUtil.postLongToast("当前麦克风被占用，请关闭其他通话中的应用");
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("dating_problem_detail", reason);
                        EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_microphone_unavailable", params);
                        break;
                    }
                    default: {
                        ToastUtil.postLongToast("当前麦克风状态异常，请重启牵手应用");
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("dating_problem_detail", reason);
                        EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_microphone_error", params);
                        break;
                    }
                }
            }
        }

        @Override
        public void onConnectionLost() {
            // The network-failure event is sent only after this side has joined; the toast shows
            // in every case.
            if (selfJoined) {
                Map<String, Object> map = new HashMap<>();
                putDatingExtras(map);
                EventTracker.sendUserBehaviorComplement(VideoChatActivity.this.pageId(), "e_onlinedating_network_connect_failed", map);
            }
            ToastUtil.postLongToast("网络连接失败，请检查网络设置或重启APP");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            DatingStatsReporter.reportKeyEvent(pageId(), dating, getDatingStage(), "rejoin_channel", "");
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            DatingStatsReporter.reportKeyEvent(pageId(), dating, getDatingStage(), "leave_channel", "");
        }

        @Override
        public void onNetworkQuality(final int uid, int txQuality, int rxQuality) {
            // A downlink quality of 4 may toast and 5 counts toward the voice prompt; the quality
            // event below is sent for every local report whatever the values. For the peer, only 4
            // or 5 lead to its toast.
            if (uid == 0) {// 来自本地的网络质量信息
                if (rxQuality == 4) {
                    showSelfNetworkBad();
                } else if (rxQuality == 5) {
                    checkNetworkSwitch();
                }

                LogUtils.error(TAG, "自己 QUALITY_BAD ：txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                ArrayMap<String, Object> map = new ArrayMap<>();
                map.put("dating_problem_detail", "txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_network_quality_bad", map);

            } else if (rxQuality == 4 || rxQuality == 5) {
                LogUtils.debug(TAG, "对方 QUALITY_BAD");
                showOtherNetworkBad();
            }
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            LogUtils.debug(TAG, "onNetworkTypeChanged : type = " + type);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {// 音量回调
            LogUtils.debug(TAG, "onAudioVolumeIndication totalVolume = " + totalVolume);
        }
    };

    /**
     * Shared by both network toasts, so at most one of either kind shows per 30 seconds.
     */
    private long lastNetworkToastTime;

    private void showSelfNetworkBad() {
        // Both stages above READY means both are online; a toast at t = 0 blocks another until
        // more than 30000 ms later.
        if (localState > STAGE_READY && remoteState > STAGE_READY) {
            LogUtils.debug(TAG, "showMyNetWorkBadToast");
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNetworkToastTime > 30 * DateUtils.SECOND_IN_MILLIS) {
                ToastUtil.postLongToast(getString(R.string.tip_me_network_bad));
                lastNetworkToastTime = currentTime;
            }
        }
    }

    private void showOtherNetworkBad() {
        if (localState > STAGE_READY && remoteState > STAGE_READY) {
            LogUtils.debug(TAG, "showOtherNetWorkBadToast");
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNetworkToastTime > 30 * DateUtils.SECOND_IN_MILLIS) {
                ToastUtil.postLongToast(getString(R.string.tip_other_network_bad));
                lastNetworkToastTime = currentTime;
            }
        }
    }

    private void checkNetworkSwitch() {
        if (voiceSwitchPrompted) {
            return;
        }
        // Two quality-5 reports within seven seconds while both are online in video prompt once: a
        // report at t = 0 opens the window, one at t = 5 s prompts, while one at t = 9 s opens a
        // new window instead.
        if (localState == STAGE_ONLINE && remoteState == STAGE_ONLINE && callType.equals(TYPE_VIDEO)) {
            // 7秒内出现两次则提示切换语音
            long now = System.currentTimeMillis();
            if (qualityBadSample == null) {
                qualityBadSample = new Pair<>(now, 1);
            } else {
                if (now - qualityBadSample.first <= DateUtils.SECOND_IN_MILLIS * 7) {
                    // Called from the engine thread, so the dialog is posted; voiceSwitchPrompted
                    // is set right away, so later reports return early.
                    runOnUiThread(this::showVoiceSwitchDialog);
                    voiceSwitchPrompted = true;
                    EventTracker.sendModuleView(pageId(), "e_onlinedating_network_voicecall_swtich_confirm", null);
                } else {
                    qualityBadSample = new Pair<>(now, 1);
                }
            }
        }
    }

    private void showVoiceSwitchDialog() {
        // Only the positive button switches; cancelling leaves video on and, since the prompt flag
        // is set, it is not offered again.
        dialogBuilder().title("网络较差，是否切换语音聊天").positive("是", this::confirmVoiceSwitch).cancelText("否").show();
    }

    private void confirmVoiceSwitch() {
        switchToVoice();

        EventTracker.sendModuleClick(pageId(), "e_onlinedating_network_voicecall_swtich_confirm", (Map<String, String>) null);
    }

    private void switchToVoice() {
        // Disables video for the rest of the session and stores "id:voice", so onCreate restarts
        // this dating as voice; the layout change is posted to the UI thread.
        rtcEngine.disableVideo();
        callType = TYPE_VOICE;
        chatTypePref.set(dating.getId() + ":" + callType);

        // 更新布局
        runOnUiThread(this::onSelfSwitchedToVoice);
    }

    private void onSelfSwitchedToVoice() {
        ToastUtil.showLongToast("网络较差，已切换为语音聊天");
        voiceCallLayout.setVisibility(View.VISIBLE);
        localVideoLayout.setVisibility(View.INVISIBLE);
        remoteVideoLayout.setVisibility(View.INVISIBLE);
    }

    private void switchToVoiceForRemote() {
        // The same switch triggered by the peer's stopped video, only while both are online in
        // video, so repeated events do nothing after the first.
        if (localState == STAGE_ONLINE && remoteState == STAGE_ONLINE && callType.equals(TYPE_VIDEO)) {
            rtcEngine.disableVideo();
            callType = TYPE_VOICE;
            chatTypePref.set(dating.getId() + ":" + callType);
            // 更新布局
            runOnUiThread(this::onRemoteSwitchedToVoice);
        }
    }

    private void onRemoteSwitchedToVoice() {
        ToastUtil.showLongToast("对方网络较差，已切换为语音聊天");

        voiceCallLayout.setVisibility(View.VISIBLE);
        localVideoLayout.setVisibility(View.INVISIBLE);
        remoteVideoLayout.setVisibility(View.INVISIBLE);
    }

    private void checkVolume() {
        AudioManager audioManager = (AudioManager) BaseApplication.me.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Below 3 the user is warned.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (volume < 3) {
                ToastUtil.showLongToast(getString(R.string.toast_voice_volume));
                EventTracker.sendUserBehaviorComplement(pageId(), "e_onlinedating_volume_problem", null);
            }
        }

    }

    private int getDatingStage() {
        // Collapses the stages for stats: both online reports STAGE_READY, anything else
        // STAGE_ENTERED.
        return localState == STAGE_ONLINE && remoteState == STAGE_ONLINE ? STAGE_READY : STAGE_ENTERED;
    }

    private void reportChannelReady() {
        // Fires from whichever join callback makes both flags true, and again on any later join
        // callback, since the flags are never cleared.
        if (selfJoined && peerJoined) {
            DatingStatsReporter.reportKeyEvent(pageId(), dating, STAGE_ENTERED, "create_video_link_success", "");
        }
    }

    private Pair<VideoEncoderConfiguration.VideoDimensions, Integer> resolveVideoProfile() {
        DatingConfig datingConfig = ConfigRepository.Companion.getInstance().getDatingConfig();
        if (datingConfig != null) {
            // Level 2 gives 640x480 at 1000 Kbps and level 3 gives 840x480 at 1220; any other
            // level or a missing config gives 640x360 at 800.
            switch (datingConfig.getDatingVideoLevel()) {
                case 2:
                    return new Pair<>(VideoEncoderConfiguration.VD_640x480, 1000);
                case 3:
                    return new Pair<>(VideoEncoderConfiguration.VD_840x480, 1220);
                default:
                    return new Pair<>(VideoEncoderConfiguration.VD_640x360, 800);
            }
        }
        return new Pair<>(VideoEncoderConfiguration.VD_640x360, 800);
    }

    private void putDatingExtras(Map<String, Object> map) {
        map.put("dating_id", String.valueOf(dating.getDatingID()));
        // Source type 1 is sent as 1, every other value as 2.
        map.put("dating_source_type", String.valueOf(dating.getDating().getSourceType() == 1 ? 1 : 2));
        map.put("user_id", String.valueOf(dating.getUserID()));
        map.put("other_user_id", String.valueOf(dating.getDatingUserID()));
    }

    private void restoreChatDuration() {
        String value = videoDatingTimePref.get();
        // Restores only when the stored id matches this dating; a malformed value is ignored and
        // the count starts at zero.
        if (value != null) {
            try {
                String[] parts = value.split(":");
                if (Long.parseLong(parts[0]) == dating.getId()) {
                    chatSeconds = Long.parseLong(parts[1]);
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void saveChatDuration() {
        long second = chatSeconds;
        // Overwrites the single stored entry with this dating's count, so only the most recent
        // dating's count is kept; the same value is reported as an event.
        videoDatingTimePref.set(dating.getId() + ":" + second);
        Map<String, Object> map = new HashMap<>();
        map.put("video_dating_time", second);
        putDatingExtras(map);
        EventTracker.sendUserBehaviorComplement(pageId(), "e_video_dating_time", map);
    }

    @Override
    public String pageId() {
        return "p_video_chat_view";
    }

    private RtcEngine rtcEngine;
    private FrameLayout localVideoLayout;
    private FrameLayout remoteVideoLayout;
    private ViewGroup otherInfoContainer;
    private VDraweeView otherAvatar;
    private TextView otherNameText;
    private TextView otherStatusText;
    private ViewGroup bottomContainer;
    private ImageView exitButton;
    private TextView toPrepareButton;
    private FrameLayout toPrepareContainer;
    private TextView toPrepareTip;
    private ImageView zoomOutButton;

    private TextView preparedText;
    private ViewGroup videoTimeContainer;
    private TextView videoTimeText;
    private TextView reportButton;
    private TextView countdownText;
    private TextView offlineCountdownText;
    private RelativeLayout voiceCallLayout;
    private VDraweeView otherImageVoice;
    private TextView otherNameVoice;

    private VFrame_Anim bottomCenterAnim;
    private VFrame_Anim bottomRightAnim;


    private boolean exitRequested;
    private int lifecycleState;
    /**
     * When false the local renderer lives in localVideoLayout; swapVideoViews flips it and moves
     * each renderer to the other container.
     */
    private boolean localOnTop = false;
    private boolean userInfoLoaded = false;
    private io.reactivex.disposables.Disposable heartbeatDisposable;
    /**
     * The three timers also act as flags: a non-null readyCountdownTimer marks that the first
     * countdown has run, and a non-null durationTimer or opponentTimer blocks a second one.
     */
    private CountDownTimer durationTimer;
    private CountDownTimer readyCountdownTimer;
    private CountDownTimer opponentTimer;

    // 心跳上报的状态名
    private Map<Integer, String> STAGE_NAMES = new HashMap<Integer, String>() {
        {
            // IDLE and OPPONENT_LEFT have no name, so get returns null for them and sendHeartbeat
            // sends nothing.
            put(STAGE_ENTERED, "entered");
            put(STAGE_READY, "ready");
            put(STAGE_ONLINE, "online");
            put(STAGE_QUIT, "quit");
        }
    };

    /**
     * Gives the status text for the screen and the floating window; an unknown stage gives an
     * empty string.
     */
    public static String getStageLabel(int stage) {
        switch (stage) {
            case STAGE_IDLE:
                return "正在赶来...";
            case STAGE_ENTERED:
                return "已入场";
            case STAGE_READY:
                return "已准备";
            case STAGE_ONLINE:
                return "通话中";
            case STAGE_QUIT:
                return "已退出";
            case STAGE_OPPONENT_LEFT:
                return "已掉线";
        }
        return "";
    }

    // 动态申请的权限
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    private static final String EXTRA_DATING = "VideoChatActivity.dating";
    private static boolean alive;
    private Dating dating;

    /**
     * Refuses to open while another call or group-chat screen reports itself active, showing a
     * toast instead; otherwise the dating travels as a parcelable extra.
     */
    public static void start(Activity activity, Dating dating) {
        if (VoiceCallAct.Companion.isInCall() || MaskedPartyVideoChatAct.Companion.isActive()) {
            ToastUtil.showShortToast(BaseApplication.me.getString(R.string.tip_voice_is_calling));
            return;
        }
        if (MaskGroupChatAct.Companion.isActive()) {
            ToastUtil.showShortResToast(R.string.tip_mask_is_calling);
            return;
        }
        Intent intent = new Intent(activity, VideoChatActivity.class);
        intent.putExtra(EXTRA_DATING, dating);
        activity.startActivity(intent);
    }

    /**
     * Brings the screen forward without any dating extra; if this creates a new instance, onCreate
     * finds no dating and finishes. In the background the start goes through a PendingIntent with
     * a fixed request code and FLAG_UPDATE_CURRENT, and a cancelled intent is ignored.
     */
    public static void launch(Context context) {
        if (AppEventBus.isForeground()) {
            Intent intent = new Intent(context, VideoChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, VideoChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 100001;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }
}
