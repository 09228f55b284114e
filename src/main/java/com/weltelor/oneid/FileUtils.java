/*
 * Reads and writes whole text files and builds paths under external storage, such as ONEID_DIR.
 * Failures are logged through Logger2 and become empty or skipped results rather than exceptions.
 */
package com.weltelor.oneid;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileUtils {

    /**
     * Relative directory below the external storage root, joined with the platform separator.
     */
    public static final String ONEID_DIR = "weltelor" + File.separator + "oneid";

    /**
     * 返回SD卡路径(外部存储路径)
     *
     * @return SD卡路径
     */
    public static String buildExternalPath(String fileName) {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, an empty string is returned, and callers must
        // treat that as having no path.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return "";
        }
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        if (!externalPath.endsWith(File.separator)) {
            builder.append(externalPath).append(File.separator);
        }
        return builder.append(fileName).toString();
    }

    /**
     * 读取文件内容
     *
     * @return 字符串内容
     */
    public static String readFile(String filePath) {
        String content = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            StringBuilder builder = new StringBuilder();
            String tempText;
            // Each line is read without its terminator and rejoined with "\n", so CRLF files come
            // back with plain newlines.
            while ((tempText = reader.readLine()) != null) {
                builder.append(tempText).append("\n");
            }
            // Drops the last "\n" the loop added; e.g. a file holding "a\nb\n" reads back as
            // "a\nb". An empty file stays empty.
            int newLineIndex = builder.lastIndexOf("\n");
            if (newLineIndex != -1) {
                builder.replace(newLineIndex, builder.length(), "");
            }
            content = builder.toString();
        } catch (Exception e) {
            // A missing or unreadable file is logged and yields the empty string; the reader is
            // closed in finally either way.
            Logger2.logException(e);
        } finally {
            IoUtils.close(reader);
        }
        return content;
    }

    /**
     * 写文件
     *
     * @param filePath 绝对路径
     * @param content  要写入的字符串
     */
    public static void writeFile(String filePath, String content) {
        File file = new File(filePath);
        // The old file is deleted first so that createNewFile below can succeed and the content
        // replaces the old data rather than appending to it.
        if (file.exists()) {
            file.delete();
        }
        BufferedWriter writer = null;
        try {
            // 保证父目录存在&能创建文件
            File parentDir = file.getParentFile();
            // Creates the parent directory on demand. If that or file creation fails, nothing is
            // written and the caller is not told.
            boolean success = parentDir.exists() || parentDir.mkdirs();
            if (success && file.createNewFile()) {
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(content);
                writer.flush();
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            IoUtils.close(writer);
        }
    }

}
