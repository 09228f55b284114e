/*
 * Gzip-compresses a string in memory or a file on disk using java.util.zip. The in-memory path
 * throws IOException to its caller. The file path reports any IOException to BaseApplication and
 * returns normally, which can leave a partial output file.
 */
package com.garvolia.common.android.util2;

import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.util3.CollectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    static final int BUFFER_SIZE = 2048;

    public static byte[] compress(String str) throws IOException {
        GZIPOutputStream gs  = null;
        ByteArrayOutputStream baos = null;
        try {
            // The string length is only an initial capacity hint; the buffer grows as needed.
            baos = new ByteArrayOutputStream(str.length());
            gs = new GZIPOutputStream(baos);
            gs.write(str.getBytes(CollectionUtil.DEFAULT_CHARSET));
            // Closing the gzip stream before reading the buffer finishes the deflater and writes
            // the gzip trailer, so toByteArray returns a complete stream.
            gs.close();
            return baos.toByteArray();
        } finally {
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(gs);
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(baos);
        }
    }

    public static void compressFile(String inputFile, String outputFile) {
        GZIPOutputStream gs = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);
            gs = new GZIPOutputStream(out);

            // Transfer bytes from the file to the gzip output stream
            int length;
            byte[] srcBuf = new byte[BUFFER_SIZE];
            while ((length = in.read(srcBuf)) != -1) {
                gs.write(srcBuf, 0, length);
            }
        } catch (IOException e) {
            BaseApplication.instance.reportError(e);
        } finally {
            // gs is closed before out so the gzip trailer is written while the file stream is
            // still open.
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(gs);
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(out);
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(in);
        }
    }
}
