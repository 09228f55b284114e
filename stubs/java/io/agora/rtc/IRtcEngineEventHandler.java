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
}
