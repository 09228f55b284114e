package com.weltelor.longlink.api.util;

/**
 * Writes bytes as text, bitsPerChar bits to a character (1 to 6): 4 gives lower-case hex, 5 base32
 * digits and letters, 6 a URL-safe base64 alphabet without padding. Bits are read from the most
 * significant end; a last partial group is padded with zero bits.
 */
public class EncodingUtil {

    private static final char[] ALPHABET =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_".toCharArray();

    public static String encode(byte[] data, int bitsPerChar) {
        if (bitsPerChar < 1 || bitsPerChar > 6) {
            throw new IllegalArgumentException("bitsPerChar must be 1..6: " + bitsPerChar);
        }
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder((data.length * 8 + bitsPerChar - 1) / bitsPerChar);
        int mask = (1 << bitsPerChar) - 1;
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= bitsPerChar) {
                bits -= bitsPerChar;
                out.append(ALPHABET[(buffer >> bits) & mask]);
            }
        }
        if (bits > 0) {
            out.append(ALPHABET[(buffer << (bitsPerChar - bits)) & mask]);
        }
        return out.toString();
    }
}
