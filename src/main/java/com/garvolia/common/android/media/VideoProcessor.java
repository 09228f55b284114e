/*
 * Derives crop and output sizes for a source video from its VideoInfo and runs FFmpeg commands
 * that crop and scale it into a temporary MP4 or a single JPEG frame. The constructor fixes every
 * size once. Square mode takes a centred square of the shorter side and scales it to at most 480.
 * Otherwise the frame keeps its aspect ratio and shrinks to about 230400 pixels with even sides.
 * transcodeIfNeeded and extractFrameAt validate the VideoInfo first and run FFmpeg under a lock on
 * the class, so only one of these commands runs at a time.
 */
package com.garvolia.common.android.media;

import com.garvolia.common.android.media.b.SourceProbe;
import com.garvolia.common.android.media.b.VideoExporter;
import com.garvolia.common.android.util2.FileFolders;

import java.io.File;
import java.util.Random;

public final class VideoProcessor {
    public static final String TAG = "VideoKit";

    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_JPEG = "image/jpeg";

    public final int width, height;

    public final int scaledWidth, scaledHeight;
    public final int cropX, cropY;

    public final long duration;
    public final String rotationFilter;
    public final VideoInfo videoInfo;
    public SourceProbe sourceProbe;

    private final boolean square;
    private final static float MAX_SIZE = 960.0f;
    private static Random random = new Random();
    private boolean useCroppedSize = true;

    /**
     * Swaps width and height when the rotation is 90 or 270; computeScaledSize does the same for
     * the scaled pair.
     */
    private int[] computeCroppedSize() {
        if (videoInfo.rotation == 90 || videoInfo.rotation == 270) {
            return new int[]{height, width};
        } else {
            return new int[]{width, height};
        }
    }

    private int[] computeScaledSize() {
        if (videoInfo.rotation == 90 || videoInfo.rotation == 270) {
            return new int[]{scaledHeight, scaledWidth};
        } else {
            return new int[]{scaledWidth, scaledHeight};
        }
    }

    public int[] getScaledSize() {
        return computeScaledSize();
    }

    /**
     * The crop size after clampToMax, so neither side passes 960 and the aspect ratio is kept.
     */
    public int[] getLimitedSize() {
        int[] size = computeCroppedSize();
        clampToMax(size);
        return size;
    }

    public VideoProcessor(VideoInfo videoInfo, boolean square) {
        this.sourceProbe = new SourceProbe(videoInfo.path);

        this.videoInfo = videoInfo;
        this.duration = videoInfo.duration;

        this.square = square;
        this.useCroppedSize = true;

        if (square) {
            // Centres the square on the longer side: 1280x720 gives a 720 square at cropX
            // (1280-720)/2 = 280 and cropY 0, scaled to 480.
            int scaledSize = Math.min(videoInfo.width, videoInfo.height);
            if (videoInfo.width > videoInfo.height) {
                this.cropX = (videoInfo.width - scaledSize) / 2;
                this.cropY = 0;
            } else {
                this.cropX = 0;
                this.cropY = (videoInfo.height - scaledSize) / 2;
            }

            this.width = this.height = Math.min(videoInfo.width, videoInfo.height);
            this.scaledWidth = this.scaledHeight = Math.min(this.width, 480);
        } else {
            this.cropX = this.cropY = 0;

            int inWidth = this.width = videoInfo.width;
            int inHeight = this.height = videoInfo.height;

            // 960 * 240
            int maxArea = 230400;
            float area = inWidth * inHeight;
            // The factor that brings the area down to maxArea: for 1920x1080, sqrt(230400 /
            // 2073600) = 1/3, which gives 640x360.
            float scale = (float) Math.sqrt(maxArea / area);
            // Smaller sources are not upscaled, only rounded down to even sides, so 321x241
            // becomes 320x240.
            if (scale > 1) {
                this.scaledWidth = (inWidth / 2) * 2;
                this.scaledHeight = (inHeight / 2) * 2;
            } else {
                this.scaledWidth = ((int) (inWidth * scale) / 2) * 2;
                this.scaledHeight = ((int) (inHeight * scale) / 2) * 2;
            }
        }

        this.rotationFilter = rotationFilter(videoInfo);
    }

    /**
     * While useCroppedSize is set this is the scaled size; otherwise it is the probe's own size.
     */
    public int[] getOutputSize() {
        if (useCroppedSize)
            return computeScaledSize();
        else
            return sourceProbe.getSize();
    }

    public String getVideoPath() {
        return transcodeIfNeeded();
    }

    public String transcodeIfNeeded() {
        // && binds tighter than ||. The source is transcoded when it is larger than the scaled
        // size on either side, is rotated, or is not MP4; otherwise its path is returned
        // unchanged.
        if (scaledWidth != -1 && videoInfo.width > scaledWidth ||
                scaledHeight != -1 && videoInfo.height > scaledHeight ||
                videoInfo.rotation != 0 || !MIME_MP4.equals(videoInfo.mimeType)) {
            File tempFile = FileFolders.getTempFile("mp4");
            int[] cropSize = computeCroppedSize();
            int[] scaleSize = computeScaledSize();
            String outputPath = tempFile.getAbsolutePath();

            long startAt = System.currentTimeMillis();
            // Throws RuntimeException on a missing path or a non-positive size, before FFmpeg
            // runs.
            videoInfo.validate();

            synchronized (VideoProcessor.class) {
                // Crops first, then scales; rotate=0 sets the output video stream's rotation tag
                // to zero.
                FFmpegCommand.execute(new String[]{"ffmpeg", "-i", videoInfo.path, "-vf", "crop=" + cropSize[0] + ":" + cropSize[1] + ":" + cropX + ":" + cropY + ",scale=" + scaleSize[0] + ":" + scaleSize[1], "-preset", "veryfast", "-tune", "fastdecode", "-tune", "zerolatency", "-y", "-c:v", "libx264", "-c:a", "aac", "-b:a", "48k", "-strict", "-2", "-metadata:s:v:0", "rotate=0"
                        , outputPath});
            }
            return outputPath;
        } else return videoInfo.path;
    }


    /**
     * transpose=1 turns the frame 90° clockwise and transpose=2 turns it 90° counter-clockwise, so
     * 180 applies the latter twice; any other angle yields null.
     */
    private static String rotationFilter(VideoInfo videoInfo) {
        if (videoInfo.rotation == 90) {
            return "transpose=1";
        } else if (videoInfo.rotation == 180) {
            return "transpose=2,transpose=2";
        } else if (videoInfo.rotation == 270) {
            return "transpose=2";
        }
        return null;
    }

    public String exportVideo(SourceProbe probe) {

        File tempFile = FileFolders.getTempFile("mp4");
        String outputPath = tempFile.getAbsolutePath();
        // An empty string, not null, signals a failed export.
        boolean ok = VideoExporter.getInstance().export(probe, outputPath);
        return ok ? outputPath : "";
    }

    public String extractRandomFrame() {
        // Picks 1/5 to 4/5 of the duration in whole seconds: 10000 ms with nextInt giving 2 yields
        // 10 * 3 / 5 = 6.
        return extractFrameAt((int) ((this.videoInfo.duration * 1f / 1000.0f) * (random.nextInt(4) + 1) / 5f));
    }

    public String getThumbnail() {
        // Square videos get a frame from inside the clip; others get the first frame.
        if (square) {
            return extractRandomFrame();
        } else {
            return extractFrameAt(0);
        }
    }

    /**
     * time is passed to -ss as a whole number of seconds.
     */
    public String extractFrameAt(int time) {
        File tempFile = FileFolders.getTempFile("jpg");
        int[] cropSizes = computeCroppedSize();
        int w = cropSizes[0], h = cropSizes[1];
        clampToMax(cropSizes);
        int cW = cropSizes[0], cH = cropSizes[1];
        // The crop uses the full size, and a scale is appended only when clampToMax changed it.
        String crop = "crop=" + w + ":" + h + ":" + cropX + ":" + cropY;
        if (w != cW || h != cH)
            crop += ",scale=" + cW + ":" + cH;
        String outputPath = tempFile.getAbsolutePath();

        videoInfo.validate();

        synchronized (VideoProcessor.class) {
            FFmpegCommand.execute(new String[]{"ffmpeg", "-ss", String.valueOf(time), "-i", videoInfo.path, "-vf", crop, "-frames:v", "1", "-y"
                    , outputPath});
        }
        return outputPath;
    }

    private void clampToMax(int[] cropSizes) {
        float w = cropSizes[0];
        float h = cropSizes[1];
        // Only sizes with a side over 960 change: the longer side becomes 960 and the other
        // follows the ratio, so 1920x1080 gives 960x540 and 720x1280 gives 540x960.
        if (w > MAX_SIZE || h > MAX_SIZE) {
            float ratio = w / h;
            if (w > h) {
                cropSizes[0] = (int) MAX_SIZE;
                cropSizes[1] = (int) (MAX_SIZE / ratio);
            } else {
                cropSizes[0] = (int) (ratio * MAX_SIZE);
                cropSizes[1] = (int) MAX_SIZE;
            }
        }
    }

}
