// A stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc), which no registry
// serves: the engine's event handler and the statistics it hands over, with the fields the app reads.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Statistics of one remote user's video stream. */
    public static class RemoteVideoStats {
        public int uid;
        public int receivedBitrate;
        public int totalFrozenTime;
        public int frozenRate;
    }

    /** Statistics of the local video stream. */
    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
        public int qualityAdaptIndication;
    }

    /** Statistics of one remote user's audio stream. */
    public static class RemoteAudioStats {
        public int uid;
        public int networkTransportDelay;
        public int jitterBufferDelay;
        public int audioLossRate;
        public int totalFrozenTime;
        public int frozenRate;
    }

    /** This user joined [channel] as [uid]. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** This user joined [channel] again after losing the connection. */
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** A remote user joined the channel. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** A remote user left the channel or dropped offline. */
    public void onUserOffline(int uid, int reason) {
    }

    /** The first audio frame of a remote user was decoded. */
    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
    }

    /** A remote user muted or unmuted its audio. */
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    /** The engine hit error [err]. */
    public void onError(int err) {
    }

    /** The connection to the server was lost and could not be restored. */
    public void onConnectionLost() {
    }

    /** The volume of one speaker (uid 0: the local user), 0 to 255. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
    }

    /** The video stream of a remote user changed to [state] (Constants.REMOTE_VIDEO_STATE_*). */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** The volumes of the loudest speakers, every interval set by enableAudioVolumeIndication. */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** What a call in the channel amounted to, handed over when leaving it. */
    public static class RtcStats {
        /** Seconds since joining. */
        public int totalDuration;
        public int users;
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    /** This user left the channel (leaveChannel). */
    public void onLeaveChannel(RtcStats stats) {
    }

    /** Network quality of a user (uid 0: this one), 0 unknown to 6 down. */
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onNetworkTypeChanged(int type) {
    }
}
