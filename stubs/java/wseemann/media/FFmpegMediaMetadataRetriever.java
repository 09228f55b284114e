package wseemann.media;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for FFmpegMediaMetadataRetriever (wseemann), whose FFmpeg natives are not served on
 * Maven Central and cannot load on the JVM. It answers the FFmpeg metadata keys from the
 * platform MediaMetadataRetriever; the codec keys, which the platform does not report, stay null.
 */
public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_AUDIO_CODEC = "audio_codec";
    public static final String METADATA_KEY_VIDEO_CODEC = "video_codec";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    private static final Map<String, Integer> PLATFORM_KEYS = new HashMap<>();

    static {
        PLATFORM_KEYS.put(METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_DURATION);
        PLATFORM_KEYS.put(METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        PLATFORM_KEYS.put("video_width", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        PLATFORM_KEYS.put("video_height", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        PLATFORM_KEYS.put("title", MediaMetadataRetriever.METADATA_KEY_TITLE);
    }

    private final MediaMetadataRetriever platform = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        platform.setDataSource(path);
    }

    public String extractMetadata(String key) {
        Integer platformKey = PLATFORM_KEYS.get(key);
        return platformKey == null ? null : platform.extractMetadata(platformKey);
    }

    public void release() {
        try {
            platform.release();
        } catch (Exception ignored) {
            // released twice or never set: nothing is held
        }
    }
}
