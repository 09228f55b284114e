/*
 * Wraps one shared lower-level recorder and turns its handler messages into start, cancel, finish
 * and error callbacks. start() clears the output file unless keepFile is set, builds the shared
 * recorder if none exists and starts it. stop() and cancel() only ask that recorder to stop; the
 * listeners hear the outcome through the MSG_STOPPED branch of the handler installed in
 * initRecorder. The cancelled flag, set before stopping, decides whether that branch calls the
 * cancel listener or reads the file's duration and calls the finish listener.
 */
package com.garvolia.common.android.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.util2.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioRecorder {

    private static final String TAG = "d";

    /**
     * Static, so every instance shares one recorder; it is created lazily in initRecorder and set
     * back to null when MSG_STOPPED arrives, which lets the next start() build a fresh one.
     */
    static com.velrono.garage.android.audio.AudioRecorder recorder;

    /**
     * Every instance points at the same file name in the audio directory.
     */
    String outputPath;

    Handler handler;

    boolean recording;
    boolean cancelled;

    private RecordStartListener startListener;
    private RecordCancelListener cancelListener;
    private RecordFinishListener finishListener;
    private ErrorListener errorListener;
    /**
     * When true, start() leaves an existing output file in place, and the flag is also passed to
     * the underlying recorder.
     */
    private boolean keepFile;

    public interface RecordStartListener {
        void onStart();
    }

    public interface RecordCancelListener {
        void onCancel();
    }

    public interface RecordFinishListener {
        void onFinish(String filePath, boolean hasContent);
    }

    public interface ErrorListener {
        void onError(int what, Object obj);
    }

    public interface ProgressListener {
        void onProgress(long durMs);
    }

    /**
     * Set only after a normal stop: from the file's metadata, or from elapsed uptime if reading
     * that fails.
     */
    private long duration = 0;

    public long getDuration() {
        return duration;
    }

    /**
     * Uptime in ms, stamped when MSG_STARTED is handled; the fallback duration is measured from
     * it.
     */
    private long startTime = 0;

    public AudioRecorder() {
        outputPath = new File(StorageUtils.getAudioDir(), "0000000.mp3").getAbsolutePath();
        recording = false;
        cancelled = false;
        duration = 0;
        startTime = 0;
    }

    public AudioRecorder(boolean keepFile) {
        this();
        this.keepFile = keepFile;
    }

    /**
     * The flags are set after recorder.start(), and the MSG_STARTED branch treats recording ==
     * false as a reason to cancel, so they must be in place before that message is handled.
     */
    public void start() {
        if (!keepFile) deleteOutputFile();
        initRecorder();
        recorder.start();

        cancelled = false;
        recording = true;
        duration = 0;
    }

    /**
     * Only requests the stop; the finish listener is called from the MSG_STOPPED branch with the
     * measured file, not from here.
     */
    public void stop() {
        if (recorder != null) recorder.stop();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void cancel() {
        // Must come before the stop request so the MSG_STOPPED branch sees it and calls the cancel
        // listener instead of the finish listener.
        cancelled = true;
        if (recorder != null) recorder.stop();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public boolean isRecording() {
        return recording;
    }

    public File getOutputFile() {
        return new File(outputPath);
    }

    public void deleteOutputFile() {
        File file = new File(outputPath);
        if (file.exists()) file.delete();
    }

    private void initRecorder() {
        // An existing shared recorder is reused as it is, keeping the path and keepFile of
        // whichever instance built it.
        if (recorder == null) {
            recorder = new com.velrono.garage.android.audio.AudioRecorder(outputPath, keepFile);
            recorder.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case com.velrono.garage.android.audio.AudioRecorder.MSG_STOPPED: // recording finished
                            // Clearing the shared reference makes getRecorderStatus return -1 and
                            // forces initRecorder to build a new recorder on the next start().
                            recorder = null;
                            recording = false;
                            if (cancelled) {
                                if (getCancelListener() != null) {
                                    getCancelListener().onCancel();
                                }
                            } else {
                                // This local duration shadows the field and is copied into it once
                                // the metadata step ends.
                                long duration = 0;
                                boolean success = false;
                                FileInputStream inputStream = null;
                                MediaMetadataRetriever retriever = null;
                                try {
                                    retriever = new MediaMetadataRetriever();
                                    inputStream = new FileInputStream(outputPath);
                                    retriever.setDataSource(inputStream.getFD());
                                    String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    duration = Long.valueOf(dur);
                                    success = true;
                                } catch (Exception e) {
                                    BaseApplication.me.reportError(e);
                                    // Fallback when the duration can't be read or parsed:
                                    // startTime 10000 and uptime 13500 give 3500 ms. success stays
                                    // false, so the listener gets hasContent false.
                                    duration = SystemClock.uptimeMillis() - startTime;
                                } finally {
                                    // The retriever and the stream are released in separate try
                                    // blocks, so a failure in one still lets the other close.
                                    if (retriever != null) {
                                        try {
                                            retriever.release();
                                        } catch (Exception e) {
                                            BaseApplication.me.reportError(e);
                                        }
                                    }
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            BaseApplication.me.reportError(e);
                                        }
                                    }
                                }
                                AudioRecorder.this.duration = duration;
                                if (getFinishListener() != null)getFinishListener().onFinish(
                                        outputPath, success);
                            }
                            break;
                        // Label order does not matter here; a switch matches MSG_STARTED and MSG_STOPPED wherever
                        // default stands.
                        default: // every other message reports an error
                            // Any unrecognised message ends the session; arg1 is passed on as the
                            // error detail.
                            recording = false;
                            if (getErrorListener() != null)getErrorListener().onError(msg.what, msg.arg1);
                            break;
                        case com.velrono.garage.android.audio.AudioRecorder.MSG_STARTED: // recording started
                            // A start reported while recording is false (for example after an
                            // error reset it) is turned into a cancel, which stops the recorder
                            // and routes its stop to the cancel listener.
                            if (!recording) {
                                cancel();
                            } else {
                                if (getStartListener() != null)getStartListener().onStart();
                                // Stamped after the start listener runs, so time spent in the
                                // listener is left out of the fallback duration.
                                startTime = SystemClock.uptimeMillis();
                            }
                            break;
                    }
                }
            });
        }
    }

    public RecordStartListener getStartListener() {
        return startListener;
    }

    public void setStartListener(RecordStartListener startListener) {
        this.startListener = startListener;
    }

    public RecordCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(RecordCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public RecordFinishListener getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(RecordFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * -1 when no recorder exists; otherwise the recorder's current input amplitude.
     */
    public int getRecorderStatus() {
        if (recorder == null) {
            return -1;
        } else {
            return recorder.getAmplitude();
        }
    }
}
