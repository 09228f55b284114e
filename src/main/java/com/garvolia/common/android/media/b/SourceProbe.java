package com.garvolia.common.android.media.b;

import android.media.MediaMetadataRetriever;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * The source video that an export reads, and its displayed size.
 */
public class SourceProbe {

    private final String path;

    public SourceProbe(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Width and height as shown, that is with a 90 or 270 degree rotation applied; {0, 0} when
     * the file cannot be read.
     */
    public int[] getSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return new int[]{height, width};
            }
            return new int[]{width, height};
        } catch (Exception e) {
            BaseApplication.me.reportError(e);
            return new int[]{0, 0};
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                BaseApplication.me.reportError(e);
            }
        }
    }
}
