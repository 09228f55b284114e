/*
 * Generates random uppercase-letter IDs and signs parameter lists. sign sorts the list by key,
 * skips pairs with empty values, joins the rest as key=value with "&", and returns the lowercase
 * hex MD5 of that string.
 */
package com.weltelor.oneid;

import android.text.TextUtils;
import android.util.Pair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class OneIdSigner {

    public static String generateId() {
        // The length is 8 to 16 bytes inclusive, so the ID has 8 to 16 letters.
        byte[] randomBytes = new byte[randomInt(8, 16)];
        new Random().nextBytes(randomBytes);
        return toLetters(randomBytes);
    }

    public static String sign(List<Pair<String, String>> param) {
        if (CollectionUtils.isEmpty(param)) {
            return "";
        }
        // Sorts the caller's own list in place, so the caller sees it reordered; a null key throws
        // during the comparison.
        Collections.sort(param, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> o1, Pair<String, String> o2) {
                return o1.first.compareTo(o2.first);
            }
        });
        StringBuilder paramBuilder = new StringBuilder();
        for (Pair<String, String> pair : param) {
            if (!TextUtils.isEmpty(pair.second)) {
                paramBuilder.append(pair.first)
                        .append("=")
                        .append(pair.second)
                        .append("&");
            }
        }
        // Removes the trailing "&"; e.g. pairs (b,"2"), (a,"1"), (c,"") give "a=1&b=2" before
        // hashing.
        int paramLen = paramBuilder.length();
        if (paramLen > 0) {
            paramBuilder.deleteCharAt(paramLen - 1);
        }
        return md5(paramBuilder.toString()).toLowerCase();
    }

    private static int randomInt(int min, int max) {
        // Math.random is below 1, so the result stays within min..max inclusive; randomInt(8, 16)
        // yields one of nine values.
        return min + (int) (Math.random() * (max - min + 1));
    }

    private static String md5(String text) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes here uses the platform default charset.
            algorithm.update(text.getBytes());
            return toHex(algorithm.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the input text itself is returned in place of a digest.
            return text;
        }
    }

    private static String toHex(byte[] source) {
        final char[] charArray = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        int length = source.length;
        char[] hexChars = new char[length * 2];
        int k = 0;
        for (byte b : source) {
            // The unsigned shift with the mask picks the high nibble and the second line picks the
            // low nibble; e.g. byte 0x3C becomes "3C", which sign then lowercases.
            hexChars[k++] = charArray[b >>> 4 & 0xf];
            hexChars[k++] = charArray[b & 0xf];
        }
        return new String(hexChars);
    }

    private static String toLetters(byte[] source) {
        if (source == null || source.length <= 0) {
            return "";
        }
        StringBuilder letterBuilder = new StringBuilder();
        int length = source.length;
        for (int i = 0; i < length; i++) {
            // Math.abs works on the byte widened to int, then mod 26 maps it to 'A'..'Z'; e.g. -27
            // gives 27 % 26 = 1, so 'B', and -128 gives 128 % 26 = 24, so 'Y'.
            letterBuilder.append((char) (Math.abs(source[i]) % 26 + 'A'));
        }
        return letterBuilder.toString();
    }

}
