/*
 * Copies each audio and video track of a source file into a new MP4 by moving encoded samples from
 * a MediaExtractor straight into a MediaMuxer. Because export is synchronized, the one shared
 * instance runs a single export at a time. Track setup, the orientation hint and muxer start all
 * happen before any sample is written. The finally block releases both the extractor and the muxer
 * whatever the outcome.
 */
package com.garvolia.common.android.media.b;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.garvolia.common.android.animation.BaseApplication;

import java.nio.ByteBuffer;

/**
 * Writes the audio and video tracks of a source into a new MP4 file without re-encoding them.
 */
public class VideoExporter {

    private static final VideoExporter INSTANCE = new VideoExporter();

    public static VideoExporter getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the MP4 was written; on failure the error is reported
     */
    public synchronized boolean export(SourceProbe probe, String outputPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        // Records whether muxer.start ran, because stop may be called only on a started muxer;
        // after a failure before start, the muxer is only released.
        boolean started = false;
        try {
            extractor.setDataSource(probe.getPath());
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track; -1 marks a track that was not
            // selected, and its samples are skipped.
            int[] outputTracks = new int[trackCount];
            // The sample buffer is at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of a
            // copied track, e.g. 2,000,000 bytes if one track declares that.
            int maxInputSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outputTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    outputTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // The source's rotation is copied as an orientation hint, which the muxer accepts only
            // before start.
            muxer.setOrientationHint(rotation(probe.getPath()));
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // A negative size means no selected track has samples left.
                if (size < 0) {
                    break;
                }
                int track = outputTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            return true;
        } catch (Exception e) {
            BaseApplication.me.reportError(e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    BaseApplication.me.reportError(e);
                }
            }
        }
    }

    private static int rotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
