package com.velrono.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * A stand-in for the JNI wrapper of the LAME MP3 encoder (native libmp3lame), which cannot load
 * on the JVM. It keeps the native calls' contract (init, encode, flush, close; byte counts back,
 * negative on error) and hands the frames to jump3r, a pure-Java port of LAME, so the recorder's
 * file is an MP3 (mono, at the sample rate and bit rate given to init).
 */
public class SimpleLame {

    private static LameEncoder encoder;

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        AudioFormat pcm = new AudioFormat(inSampleRate, 16, 1, true, false);
        encoder = new LameEncoder(pcm, outBitrate, outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes the left channel's samples (the recorder records mono).
     *
     * @return the number of bytes written to mp3buf, or -1 when it is too small or the encoder
     * is not initialized
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) bufferLeft[i];
            pcm[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        try {
            return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /** Writes the frames the encoder still holds. */
    public static int flush(byte[] mp3buf) {
        return encoder == null ? -1 : encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
