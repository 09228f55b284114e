/*
 * Computes MD5 digests of files, strings and byte arrays and renders digests as hexadecimal text.
 * fileMd5, md5 and md5ToHexUpper produce uppercase digits, while md5Nullable goes through
 * md5ToHex, which produces lowercase, so the same input yields differently cased strings depending
 * on the entry point. Failures are handled per method: some return null, md5ToHex returns an empty
 * string, and md5 returns its input.
 */
package com.garvolia.common.android.util2;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private HashUtils() {
    }

    /**
     * Returns the uppercase hexadecimal representation of the byte array.
     */
    public static final String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF0 drops the sign-extended bits of the promoted byte before the
            // shift, so the index stays 0 to 15; for example byte 0xAB gives 'A' then 'B'.
            sb.append(HEX_DIGITS[(b & 0xF0) >> 4]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }

        return sb.toString();
    }

    /**
     * Calculates the MD5 checksum for the specified file.
     * @param file the file
     * @return the MD5 checksum as a hexadecimal string
     */
    public static String fileMd5(File file) {
        // Missing paths and directories both yield null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream is = null;
        byte[] buffer = new byte[1024];

        int numRead;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            // Feeds the digest in 1024-byte chunks until read reports end of stream with -1, so
            // file size does not affect memory use.
            do {
                numRead = is.read(buffer, 0, buffer.length);
                if (numRead == -1) {
                    break;
                }
                md5.update(buffer, 0, numRead);
            } while (true);
        } catch (IOException ioe) {
            return null;
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        } finally {
            // Runs on every exit path, including the early returns in the catch blocks.
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(is);
        }
        if (null == md5) {
            return null;
        }
        return toHexString(md5.digest());
    }

    public static String md5(String string) {
        String hashedString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default, so the digest of non-ASCII
            // text depends on that encoding.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            hashedString = toHexUpperString(messageDigest);
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
            hashedString = string;
        }
        return hashedString;
    }

    public static String md5Nullable(String string) {
        String hashedString = null;
        if (string != null) {
            hashedString = md5ToHex(string.getBytes());
        }
        return hashedString;
    }

    public static String md5ToHex(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
        }
        if (md != null) {
            md.reset();
            md.update(data);
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer("");
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = md5Bytes[i];
                // Adding 256 turns the signed byte into 0 to 255, and values below 16 get a
                // leading zero so each byte gives exactly two lowercase digits; for example -6
                // becomes 250 and then "fa", and 5 becomes "05".
                if (val < 0) {
                    val += 256;
                }
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } else {
            // An unavailable MD5 algorithm gives an empty string rather than null.
            return "";
        }
    }

    public static String md5ToHexUpper(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digestBytes = md.digest();
            int length = digestBytes.length;
            char[] hexChars = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte b = digestBytes[i];
                // The shift binds tighter than the mask, so this is (b >>> 4) & 0x0F; the mask
                // removes the sign-extended bits, e.g. byte -1 gives 15, which maps to 'F'.
                hexChars[k++] = hexArray[b >>> 4 & 0x0F];
                hexChars[k++] = hexArray[b & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            // Returns null on failure, unlike md5ToHex, which returns an empty string.
            BaseApplication.instance.reportError(e);
            return null;
        }
    }

    /**
     * Same nibble mapping as toHexString, used by md5 for its uppercase result.
     */
    private static String toHexUpperString(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int length = bytes.length;
        char[] hexChars = new char[length * 2];
        int k = 0;
        for (int i = 0; i < length; i++) {
            byte b = bytes[i];
            hexChars[k++] = hexArray[b >>> 4 & 0x0F];
            hexChars[k++] = hexArray[b & 0x0F];
        }
        return new String(hexChars);
    }
}
