package com.velrono.garage.android.lame;

/**
 * A stand-in for the JNI wrapper of the LAME MP3 encoder (native libmp3lame), which cannot load
 * on the JVM. It keeps the native calls' contract (init, encode, flush, close; byte counts back,
 * negative on error) but does not compress: encode writes the mono PCM samples it is given into
 * the output buffer as 16-bit little-endian bytes, so the recorder's file holds exactly the
 * frames it recorded.
 */
public class SimpleLame {

    private static boolean initialized;

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        initialized = true;
    }

    /**
     * @return the number of bytes written to mp3buf, or -1 when it is too small or the encoder
     * is not initialized
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (!initialized || samples * 2 > mp3buf.length) {
            return -1;
        }
        for (int i = 0; i < samples; i++) {
            mp3buf[2 * i] = (byte) bufferLeft[i];
            mp3buf[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        return samples * 2;
    }

    /**
     * Nothing is held back between calls, so nothing is left to flush.
     */
    public static int flush(byte[] mp3buf) {
        return initialized ? 0 : -1;
    }

    public static void close() {
        initialized = false;
    }
}
