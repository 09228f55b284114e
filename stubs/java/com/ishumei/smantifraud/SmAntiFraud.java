package com.ishumei.smantifraud;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stand-in for the Shumei anti-fraud SDK (not served by any registry): its device fingerprint
 * is a digest of the device's build properties, the same on every call on one device.
 */
public final class SmAntiFraud {

    private SmAntiFraud() {
    }

    public static String getBaseSyn() {
        String marks = Build.MANUFACTURER + '|' + Build.BRAND + '|' + Build.MODEL + '|' + Build.DEVICE
                + '|' + Build.FINGERPRINT + '|' + Build.VERSION.SDK_INT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(marks.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
