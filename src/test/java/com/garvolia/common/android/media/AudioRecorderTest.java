/*
 * Drives AudioRecorder with Robolectric's ShadowAudioRecord fed by a synthetic tone. Recording
 * runs off the test thread, so the tests idle the main looper in a loop until a flag set by a
 * listener flips. The first case records and stops, then checks the file, input level and
 * duration. The second cancels and expects cancel, not finish. The third starts with a non-empty
 * folder at the output path, expects a file error, then removes the folder and starts again
 * successfully.
 */
package com.garvolia.common.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** A microphone that hears a 440 Hz tone and delivers it at the pace of a 16 kHz mono input. */
    private static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
        // Keeps counting across reads, so the sine continues without jumps. TONE is static, so the
        // count also carries over between tests.
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                // Amplitude 8000 out of a 32767 maximum, with phase 2π·440·sample/16000 for a 16
                // kHz rate.
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
            }
            // Sleeps for as long as the samples would take live. For example, 1600 shorts take
            // 1600 × 1e9 / 16000 ns, which is 100 ms.
            LockSupport.parkNanos(sizeInShorts * 1_000_000_000L / 16000);
            return sizeInShorts;
        }
    };

    @After
    public void tearDown() {
        // Clears the shadow's source so the tone is not left in place for later tests.
        ShadowAudioRecord.clearSource();
    }

    private static void idleUntil(AtomicBoolean flag) {
        // Gives up after 5 s. Each pass idles the main looper and then parks for 10 ms.
        long until = System.currentTimeMillis() + 5000;
        while (!flag.get() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
        }
    }

    @Test
    public void recordsTheMicrophoneToAFileAndReportsTheDuration() {
        ShadowAudioRecord.setSource(TONE);
        AudioRecorder recorder = new AudioRecorder();
        AtomicBoolean started = new AtomicBoolean();
        AtomicBoolean finished = new AtomicBoolean();
        AtomicReference<String> path = new AtomicReference<>();
        recorder.setStartListener(() -> started.set(true));
        recorder.setFinishListener((filePath, hasContent) -> {
            path.set(filePath);
            finished.set(true);
        });

        recorder.start();
        idleUntil(started);
        assertTrue(recorder.isRecording());
        // the record screens poll the input level while recording
        long until = System.currentTimeMillis() + 2000;
        // Polls for up to 2 s until the level is positive. The 8000-amplitude tone must then read
        // above 1000.
        while (recorder.getRecorderStatus() <= 0 && System.currentTimeMillis() < until) {
            LockSupport.parkNanos(10_000_000L);
        }
        assertTrue(recorder.getRecorderStatus() > 1000);

        // getDuration below must be exactly 1500, which matches the looper clock moved here rather
        // than the real time spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        recorder.stop();
        idleUntil(finished);

        File file = recorder.getOutputFile();
        assertEquals(file.getAbsolutePath(), path.get());
        assertEquals("audio_files", file.getParentFile().getName());
        assertTrue(file.length() > 0);
        assertEquals(1500, recorder.getDuration());
        // After stop, the level reads -1.
        assertEquals(-1, recorder.getRecorderStatus());
    }

    @Test
    public void aCancelledRecordingReportsCancelNotFinish() {
        ShadowAudioRecord.setSource(TONE);
        AudioRecorder recorder = new AudioRecorder();
        AtomicBoolean started = new AtomicBoolean();
        AtomicBoolean cancelled = new AtomicBoolean();
        AtomicBoolean finished = new AtomicBoolean();
        recorder.setStartListener(() -> started.set(true));
        recorder.setCancelListener(() -> cancelled.set(true));
        recorder.setFinishListener((filePath, hasContent) -> finished.set(true));

        recorder.start();
        idleUntil(started);
        recorder.cancel();
        idleUntil(cancelled);

        assertTrue(cancelled.get());
        // A cancel must not also fire the finish listener, and the recorder is no longer
        // recording.
        assertEquals(false, finished.get());
        assertEquals(false, recorder.isRecording());
    }

    @Test
    public void aRecordingThatCouldNotOpenItsFile_canBeStartedAgain() throws Exception {
        ShadowAudioRecord.setSource(TONE);
        AudioRecorder recorder = new AudioRecorder();
        // a folder that is not empty stands where the recording goes
        File blocker = recorder.getOutputFile();
        blocker.delete(); // an earlier recording's file
        // The child x makes the folder non-empty, so it cannot be opened as a file.
        assertTrue(new File(blocker, "x").mkdirs());
        AtomicReference<Integer> error = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        AtomicBoolean started = new AtomicBoolean();
        AtomicBoolean cancelled = new AtomicBoolean();
        recorder.setErrorListener((what, obj) -> {
            error.set(what);
            failed.set(true);
        });
        recorder.setStartListener(() -> started.set(true));
        recorder.setCancelListener(() -> cancelled.set(true));

        recorder.start();
        idleUntil(failed);
        // The error listener receives the MSG_FILE_ERROR code for the unopenable path.
        assertEquals(Integer.valueOf(com.velrono.garage.android.audio.AudioRecorder.MSG_FILE_ERROR), error.get());

        // The child is removed first, because File.delete only removes empty folders.
        new File(blocker, "x").delete();
        blocker.delete();
        // Reaching the start listener again shows the failed attempt left the recorder able to
        // start. Cancelling stops the recording thread before the test ends.
        recorder.start();
        idleUntil(started);
        assertTrue(started.get());
        recorder.cancel();
        idleUntil(cancelled);
    }
}
