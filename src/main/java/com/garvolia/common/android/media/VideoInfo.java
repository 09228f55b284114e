package com.garvolia.common.android.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.garvolia.common.android.animation.BaseApplication;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Represents video info. All values are read from the source video file.
 */
public class VideoInfo {
    /** Video duration in milliseconds */
    public long duration;
    /** Video width */
    public int width;
    /** Video height */
    public int height;
    /**
     * Video rotation in degrees.
     */
    public int rotation;
    /**
     * Video file path
     */
    public String path;
    /**
     * Video MIME type
     */
    public String mimeType;
    /**
     * Video audio codec
     */
    public String audioCodec;
    /**
     * Video codec
     */
    public String videoCodec;

    private static final String TAG = "VideoInfo";

    /**
     * Reads metadata with both the platform and the FFmpeg retriever. Any exception is reported
     * and swallowed, leaving later fields at 0 or null; path is set last, so validate() rejects a
     * partly read instance.
     */
    public VideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FFmpegMediaMetadataRetriever ffmpegMetadata = new FFmpegMediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            ffmpegMetadata.setDataSource(path);

            // parseLong throws on a missing duration, ending the read in the catch block.
            duration = Long.parseLong(
                    ffmpegMetadata.extractMetadata("duration")
            );
            mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            audioCodec = ffmpegMetadata.extractMetadata("audio_codec");
            videoCodec = ffmpegMetadata.extractMetadata("video_codec");

            // API level 16 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                // Older API levels: read the rotation through FFmpeg
                String videoRotation = ffmpegMetadata.extractMetadata("rotate");
                if (videoRotation != null && !videoRotation.isEmpty()) {
                    rotation = Integer.parseInt(videoRotation);
                }
            } else {
                // Newer API levels: use the platform rotation key
                String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (videoRotation != null) {
                    rotation = Integer.parseInt(videoRotation);
                }
            }

            // Dimensions can be flipped if included rotation packaging metadata, so decode frame
            // and get its dimensions
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                bitmap.recycle();
                // Take rotation into account
                if ((rotation == 90) || (rotation == 270)) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
            } else {
                // No frame decoded: fall back to the metadata dimensions
                width = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                );
                height = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                );
            }

            this.path = path;
        } catch (Exception ex) {
            BaseApplication.me.reportError(ex);
        } finally {
            // Both retrievers are released whether or not reading succeeded.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                BaseApplication.me.reportError(e);
            }
            ffmpegMetadata.release();
        }

    }

    /**
     * Throws when construction failed or a dimension is not positive; both FFmpeg calls below run
     * it first.
     */
    public void validate() {
        if (this.path == null || this.width <=0 || this.height <= 0) {
            throw new RuntimeException("Bad or not supported video");
        }
    }
}
