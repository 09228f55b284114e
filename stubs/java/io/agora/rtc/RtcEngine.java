// A stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc), which no registry serves and whose
// media natives can't load here: it keeps the engine's settings and the channel it joined and answers
// with the SDK's return codes (0 or a negative error), but sends and receives no audio or video.
package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine instance;

    final Context context;
    final String appId;
    final IRtcEngineEventHandler handler;
    int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    int clientRole = Constants.CLIENT_ROLE_BROADCASTER;
    boolean videoEnabled;
    boolean localVideoMuted;
    boolean localAudioMuted;
    boolean remoteAudioMuted;
    boolean speakerphone;
    boolean webSdkInteroperability;
    String channel;
    int uid;
    String mixingFile;
    BeautyOptions beautyOptions;
    VideoEncoderConfiguration encoderConfiguration;
    VideoCanvas localCanvas;
    VideoCanvas remoteCanvas;
    int volumeIndicationInterval;
    long joinedAt;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /** Makes the one engine; an empty app id is refused as the SDK does. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new Exception("rtc engine: invalid app id");
        }
        if (instance == null) {
            instance = new RtcEngine(context.getApplicationContext(), appId, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        if (channel != null) {
            return -Constants.ERR_REFUSED;
        }
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyOptions = enabled ? options : null;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int switchCamera() {
        return videoEnabled ? 0 : -Constants.ERR_NOT_READY;
    }

    /**
     * The interval is kept, but onAudioVolumeIndication is never called, whereas the SDK reports
     * volumes at that interval.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (TextUtils.isEmpty(filePath)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingFile = filePath;
        return 0;
    }

    public int stopAudioMixing() {
        mixingFile = null;
        return 0;
    }

    /** Joins a channel: 0, or a negative error for a missing channel name or a second join. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_REFUSED;
        }
        channel = channelName;
        uid = optionalUid;
        // onJoinChannelSuccess is called at once on the caller's thread, with elapsed 0 and the
        // uid as passed, so a uid of 0 stays 0. The SDK calls back later from its own thread and
        // assigns a uid of its own when 0 is passed.
        joinedAt = android.os.SystemClock.elapsedRealtime();
        if (handler != null) {
            handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel != null && handler != null) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((android.os.SystemClock.elapsedRealtime() - joinedAt) / 1000);
            // The user count is always 1 here, however many peers peerJoins reported. The SDK
            // counts the users actually in the channel.
            stats.users = 1;
            handler.onLeaveChannel(stats);
        }
        channel = null;
        mixingFile = null;
        return 0;
    }

    /**
     * The other side of the call (another phone, which a test plays) joins this engine's channel:
     * the SDK reports it joined and its first audio and video frames. Nothing happens outside a channel.
     */
    public static synchronized void peerJoins(int peerUid) {
        if (instance != null && instance.channel != null && instance.handler != null) {
            instance.handler.onUserJoined(peerUid, 0);
            instance.handler.onFirstRemoteAudioDecoded(peerUid, 0);
            instance.handler.onFirstRemoteVideoDecoded(peerUid, 640, 480, 0);
        }
    }
}
