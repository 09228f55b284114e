/*
 * Static helpers over file paths: recursive deletion, copying, creating files and directory
 * chains, extracting a file name, and reading or writing bytes. Paths are split on '/', and the
 * last segment counts as a file name only when it contains a dot. createFile and createDirs use
 * getFileName to choose between making the path itself a directory or making its parent. Several
 * helpers pass I/O failures to Errors.Reporter and return normally. createFile and readBytes throw
 * IOException instead.
 */
package com.velrono.garage.android.audio;

import android.text.TextUtils;
import android.util.Log;

import com.garvolia.common.android.app.Errors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {

    private static final String TAG = "FileUtils";
    public static final String EMPTY_FILE_NAME = "";
    public static final String EMPTY_BASE_NAME = "";
    public static final String FILE_NAME_REPLACEMENT = "";
    public static final String EMPTY = "";
    public static final String EMPTY_PATH = "";
    public static final String EMPTY_NAME = "";
    public static final String DIR_NAME_REPLACEMENT = "";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String PCM_SUFFIX = ".pcm";

    public FileUtils() {

    }

    /**
     * Deletes every file below path and then each emptied subdirectory, depth first, leaving path
     * itself in place. A missing or non-directory path is ignored. Each child path is joined with
     * File.separator unless path already ends with one.
     */
    public static void deleteContents(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory())
            return;
        String[] fileNames = dir.list();
        for (int i = 0; i < fileNames.length; i++) {
            String filePath;
            if (path.endsWith(File.separator)) {
                filePath = path + fileNames[i];
            } else {
                filePath = path + File.separator + fileNames[i];
            }
            File file = new File(filePath);
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                deleteContents(filePath);
                deleteFolder(path + "/" + fileNames[i]);
            }
        }
    }

    /**
     * Empties the folder, then deletes the folder itself. Exceptions are reported rather than
     * thrown.
     */
    public static void deleteFolder(String folderPath) {
        try {
            deleteContents(folderPath); // 删除完里面所有内容
            new File(folderPath).delete(); // 删除空文件夹

        } catch (Exception e) {
            System.out.println("delete folder error");
            Errors.Reporter.report(e);
        }
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Returns false only for a
     * null or empty path, and true otherwise, whether or not anything was deleted. A path with no
     * '/' is left alone; for example, "a/b.txt" deletes b.txt inside a.
     */
    public static synchronized boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }

        int slashIndex = path.lastIndexOf("/");
        if (slashIndex != -1) {
            String name = path.substring(slashIndex + 1);
            if (name != null && !name.equals(EMPTY_NAME)) {
                File file = null;

                try {
                    file = new File(path.substring(0, slashIndex), name);
                } catch (NullPointerException e) {

                }

                if (file != null) {
                    file.delete();
                }
            }
        }

        return true;
    }

    /**
     * Copies in 1 KB chunks until a read returns no data, replacing any existing content of
     * destFile. Errors are reported, not thrown, and both streams are closed in finally.
     */
    public static void copyFile(File srcFile, File destFile) {
        FileInputStream fin = null;
        OutputStream fout = null;
        byte[] buffer = new byte[1024];
        int length;
        try {
            fin = new FileInputStream(srcFile);
            fout = new FileOutputStream(destFile);
            while ((length = fin.read(buffer)) > 0) {
                fout.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            Errors.Reporter.report(e);
        } catch (IOException e) {
            Errors.Reporter.report(e);
        } finally {
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(fin);
            com.steelkiwi.cropiwa.util.CropIwaUtils.closeSilently(fout);
        }
    }

    /**
     * Takes the text after the last '/', accepts it only if it contains a dot, then cuts any query
     * after '?'. For example, "x/a.mp3?t=1" gives "a.mp3", while "x/dir" gives EMPTY_FILE_NAME.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return EMPTY_FILE_NAME;
        }
        String[] segments = path.split("/");
        String name = segments[segments.length - 1];
        if (!name.contains(".")) {
            return EMPTY_FILE_NAME;
        }
        // url include "?"
        if (name.contains("?")) {
            int index = name.indexOf("?");
            name = name.substring(0, index);
        }
        return name;
    }
    
    /**
     * Makes sure the parent directories exist, then opens the file, truncating any existing
     * content. Returns null when either step fails.
     */
    public static FileOutputStream openOutputStream(String file) {   
        boolean isSuccess = FileUtils.createDirs(file);
        if (!isSuccess) {
            Log.d(TAG, "aacEncode makeFilePath fail");
            return null;
        }

        try {
          File destination = new File(file);
            return new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            Errors.Reporter.report(e);
            return null;
        }
    }
    
    /**
     * Writes the first length bytes and flushes at once; a null stream is skipped.
     */
    public static void writeBytes(FileOutputStream out, byte[] bytes, int length) {
        if (out == null) {
            return;
        }

        try {
            out.write(bytes, 0, length);
            out.flush();
        } catch (IOException e) {
            Errors.Reporter.report(e);
        }
    }
    
    /**
     * A close failure is reported, not thrown.
     */
    public static void closeQuietly(FileOutputStream fileOutputStream) {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Errors.Reporter.report(e);
            }
        }
    }

    /**
     * create a file with path
     * 
     * @throws java.io.IOException
     */
    public static File createFile(String path) throws IOException {
        // When the path has a file name, every occurrence of that name is replaced by
        // FILE_NAME_REPLACEMENT to form the directory to create; otherwise the whole path becomes
        // a directory. createNewFile runs only when nothing exists at the path, so an existing
        // file is returned untouched.
        String fileName = getFileName(path);
        File file = new File(path);
        if (TextUtils.isEmpty(fileName)) {
            file.mkdirs();
        } else {
            File dir = new File(path.replace(fileName, FILE_NAME_REPLACEMENT));
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * create a dirs with path make sure path directory don't have a extension
     * if have a extension it will not create all file.
     */
    public static boolean createDirs(String path){
        // Returns true if the directory exists afterwards, whether it was just created or was
        // already there, since mkdirs alone returns false in the second case.
        String fileName = getFileName(path);
        if (TextUtils.isEmpty(fileName)) {
            File file = new File(path);
            return file.mkdirs() || file.isDirectory();
        } else {
            File dir = new File(path.replace(fileName, DIR_NAME_REPLACEMENT));
            return dir.mkdirs() || dir.isDirectory();
        }
    }

    /**
     * get file name without extension. example:path = 123/1.txt get 1
     */
    public static String getFileNameWithoutExtension(String path) {
        // Keeps the text before the first dot, so "a.b.txt" gives "a".
        String fileName = FileUtils.getFileName(path);
        if (!TextUtils.isEmpty(fileName)) {
            return fileName.split("[.]")[0];
        }
        return EMPTY_BASE_NAME;
    }

    /**
     * read all bytes with a file name.
     * 
     * @throws IOException
     */
    public static byte[] readBytes(String fileName) throws IOException {
        // Checks existence first, so a missing path raises FileNotFoundException with its name.
        // The whole file is then read into one buffer sized from the channel, and the buffer's
        // backing array is returned.
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }

        FileChannel channel = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(f);
            channel = fs.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
            // Ends when a read returns 0, which happens once the buffer is full, or -1 at end of
            // file.
            while ((channel.read(byteBuffer)) > 0) {

            }
            return byteBuffer.array();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Channel and stream are closed separately, and each close failure is only printed, so
            // the result or the rethrown exception still propagates.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
