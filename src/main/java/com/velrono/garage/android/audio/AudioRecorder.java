/*
 * Records mono 16-bit PCM from the microphone on a background thread, encodes it to MP3 through
 * SimpleLame and writes the result to outputPath, either replacing or appending to the file.
 * start() launches a RecordThread, which picks a sample rate through initAudioRecord and then
 * loops: read, measure amplitude, encode, write, until stop() sets stopRequested. The thread and
 * callers share recording, stopRequested and amplitude through plain fields. Progress and failures
 * are reported as MSG_* codes through the optional Handler.
 */
package com.velrono.garage.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.util.Log;

import com.velrono.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {

    private static final String LOG_TAG = "";

    /**
     * Sent as empty messages. STARTED and STOPPED bound a normal session, most others name the
     * step that failed, and INCOMPLETE means the loop ended with no successful read and no error.
     */
    public static final int MSG_STARTED = 0;
    public static final int MSG_STOPPED = 1;
    public final static int MSG_NO_RECORDER = 2;
    public final static int MSG_FILE_ERROR = 3;
    public final static int MSG_START_ERROR = 4;
    public final static int MSG_READ_ERROR = 5;
    public final static int MSG_ENCODE_ERROR = 6;
    public final static int MSG_WRITE_ERROR = 7;
    public final static int MSG_CLOSE_ERROR = 8;
    public final static int MSG_INCOMPLETE = 9;

    /**
     * Set by start() and cleared by the thread on each exit path, so a second start() during a
     * session is ignored.
     */
    private boolean recording = false;
    /**
     * Passed to FileOutputStream, so new MP3 data follows existing file content instead of
     * replacing it.
     */
    private boolean append = false;

    private String outputPath;
    /**
     * Chosen by initAudioRecord and used as both the input and output rate of the encoder.
     */
    private int sampleRate;

    // Minimum buffer size for the AudioRecord
    private int bufferSize;

    private Handler handler;

    /**
     * Tried in this order; the first rate whose AudioRecord initializes is kept.
     */
    private static int[] SAMPLE_RATES = {16000, 11025, 8000};

    /**
     * Mean absolute sample value of the latest encoded buffer, written by the record thread and
     * polled through getAmplitude().
     */
    private int amplitude;
    /**
     * Checked once per loop pass, so a stop takes effect only after the current read returns.
     */
    private boolean stopRequested;

    /**
     * True when the latest amplitude lies strictly between 0 and 25000.
     */
    private boolean hasSound;

    private int frameCount;

    public AudioRecorder(String outputPath, boolean append) {
        this.append = append;
        this.outputPath = outputPath;
    }

    public AudioRecorder(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Returns at once; all recording work and all messages come from the new thread.
     */
    public void start() {
        if (recording) {
            return;
        }
        this.stopRequested = false;
        this.recording = true;
        new RecordThread().start();
    }

    /**
     * Does not wait for the thread. isRecording() stays true until the thread has flushed, closed
     * and released everything.
     */
    public void stop() {
        this.stopRequested = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getAmplitude() {
        return amplitude;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Averages absolute sample values; for example, samples {100, -300} give (100 + 300) / 2 =
     * 200.
     */
    private double computeAmplitude(short[] buffer) {
        double sum = 0.0D;
        for (int index = 0; index < buffer.length; index++) {
            int value = buffer[index];
            if (value >= 32768) { // Handle unsigned values of >= 32768 as signed
                value = 65535 - value;
            }
            sum += Math.abs(value);
        }
        return sum / buffer.length;
    }

    /**
     * Returns the first AudioRecord that reaches STATE_INITIALIZED and stores its rate and minimum
     * byte size in sampleRate and bufferSize. Returns null if every rate fails or throws. The
     * record is given twice the reported minimum in bytes.
     */
    public AudioRecord initAudioRecord() {
        for (int rate : SAMPLE_RATES) {
            try {
                Log.d(LOG_TAG, "Attempting rate " + rate + "Hz, bits: " + AudioFormat.ENCODING_PCM_16BIT + ", channel: " + AudioFormat.CHANNEL_IN_MONO);
                // 根据采样率，通道数，采样精度获得缓存大小
                int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Skips a rate the device reports as unsupported.
                if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {                     	
                    // check if we can instantiate and have a success  
                    AudioRecord recorder = new AudioRecord(AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);  
                    // Construction can return an object that is not usable, so only the state
                    // check decides acceptance.
                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {  
                        this.sampleRate = rate;  
                        this.bufferSize = bufferSize;
                        return recorder;    
                    }
                }
            } catch (Exception e) {  
                Log.e(LOG_TAG, rate + "AudioRecorder init Exception.", e);
            }
        }
        // 初始化没有成功.  
        return null;
    }

    /**
     * Owns the AudioRecord, the encoder session and the output stream for one session. Nested
     * finally blocks free the recorder first, then close SimpleLame and clear recording.
     */
    private class RecordThread extends Thread {

        @Override
        public void run() {

            // Runs the capture loop at audio priority so reads keep pace with capture.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            /* 先初始化音频采集方面的 比如初始化AudioRecord */
            AudioRecord recorder = initAudioRecord();

            // Check AudioRecord
            if (recorder == null) {
                // Clears the flag so a later start() can try again.
                recording = false;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_NO_RECORDER);
                }
                return;
            }

            // Create mp3 encoder
            SimpleLame.init(sampleRate, 1, sampleRate, 32); //PCM 每 秒的比特数等于 numberOfSamples x Sample Size x 通道数目。举例来讲：16000 x 16 = 256000

            // Holds bufferSize 16-bit samples, which is twice as many bytes as the minimum
            // reported for the record.
            short[] buffer = new short[bufferSize];

            // 7200 + (1.25 * buffer_size)
            byte[] mp3Buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];

            // Create mp3 file
            FileOutputStream outputStream;

            try {
            	// Creates missing parent directories and the file. On failure, the recorder and
            	// encoder are released right here, because the finally blocks below have not been
            	// entered yet.
            	File outputFile = FileUtils.createFile(outputPath);
                outputStream = new FileOutputStream(outputFile, append);
            } catch (IOException e) {
                recorder.release();
                SimpleLame.close();
                recording = false;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FILE_ERROR);
                }
                return;
            }

            // Declared outside the try so the stop message after the finally blocks can read them.
            boolean noFrameRead;
            boolean isSucess;
            try {
                try {
                    // If this throws, the return passes only through the outer finally, which
                    // closes the encoder and clears recording; no stop message follows.
                    recorder.startRecording();
                } catch (IllegalStateException e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_START_ERROR);
                    }
                    return;
                }

                try {

                    // The first buffer that holds data is read and then discarded without being
                    // encoded.
                    boolean firstFrameLose = false;

                    // start record message.
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_STARTED);
                    }

                    noFrameRead = true;
                    isSucess = true;
                    // main loop
                    while (!stopRequested) {

                        // A zero or negative count ends the loop with MSG_READ_ERROR.
                        int samplesRead = recorder.read(buffer, 0, bufferSize);
                        if (samplesRead > 0) {
                            noFrameRead = false;

                            if (!firstFrameLose) {
                            	// 第一帧被丢掉了
                                firstFrameLose = true;
                                continue;
                            }

                            // compute the amplitude
                            amplitude = (int) computeAmplitude(buffer);
                            if (amplitude > 0 && amplitude < 25000) {
                                hasSound = true;
                            } else {
                                hasSound = false;
                            }

                            if (samplesRead < 0) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_READ_ERROR);
                                }
                                isSucess = false;
                                break;
                            } else {
                                // Mono input, so the same buffer is passed for both channels. A
                                // negative count is an encoder failure, and a zero count writes
                                // nothing.
                                int bytesEncoded = SimpleLame.encode(buffer, buffer, samplesRead, mp3Buffer);
                                if (bytesEncoded < 0) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(MSG_ENCODE_ERROR);
                                    }
                                    isSucess = false;
                                    break;
                                }

                                if (bytesEncoded != 0) {
                                    try {
                                        // write mp3 data
                                        outputStream.write(mp3Buffer, 0, bytesEncoded);
                                    } catch (IOException e) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(MSG_WRITE_ERROR);
                                        }
                                        isSucess = false;
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_READ_ERROR);
                            }
                            isSucess = false;
                            break;
                        }
                    }

                    // write mp3 data
                    int flushResult = SimpleLame.flush(mp3Buffer);
                    // The flush runs even after an error break, so output the encoder still holds
                    // is written before the stream is closed.
                    if (flushResult < 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_ENCODE_ERROR);
                        }
                    }
                    if (flushResult != 0) {
                        try {
                            outputStream.write(mp3Buffer, 0, flushResult);
                        } catch (Exception e) {

                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_WRITE_ERROR);
                            }

                        }
                    }

                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CLOSE_ERROR);
                        }
                    }

                } finally {

                    // Stop and release happen on every path that reached startRecording, including
                    // a failed write or encode.
                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        recorder.stop();

                        // Release the resources
                        recorder.release();
                    }
                }

            } finally {
                SimpleLame.close();
                recording = false;
            }

            // stop message.
            if (handler != null) {
                // Sends MSG_INCOMPLETE when stopped before any successful read. Sends nothing when
                // an error came first, because that error message was already sent. Otherwise
                // sends MSG_STOPPED, even after a later error.
                if (noFrameRead) {
                    if (isSucess) {
                        handler.sendEmptyMessage(MSG_INCOMPLETE);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_STOPPED);
                }
            }

        }

    }

}
