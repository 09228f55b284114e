/*
 * Converts strings to and from Base64 with Android's NO_WRAP flag, so output has no line breaks.
 * Text is treated as UTF-8 on both sides.
 */
package com.weltelor.oneid;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    public static String encodeBase64(String str) throws UnsupportedEncodingException {
        byte[] encodeByte = str.getBytes("utf-8");
        return Base64.encodeToString(encodeByte, Base64.NO_WRAP);
    }

    public static String decodeBase64(String str) throws UnsupportedEncodingException {
        byte[] decodeByte = Base64.decode(str, Base64.NO_WRAP);
        return new String(decodeByte, "utf-8");
    }
}
