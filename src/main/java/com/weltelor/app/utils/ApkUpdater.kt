/*
 * Hashes a downloaded APK with MD5, checks it against an expected digest, deletes the file at
 * DownloadPaths.getApkPath, and hands an APK to the system package installer. installApk is the
 * entry point for installing. On API 26 and above it either starts the install intent or, when the
 * app may not yet install packages, opens the unknown-sources settings screen with the caller's
 * request code. startInstallIntent builds an ACTION_VIEW intent from getApkUri, which gives a
 * FileProvider content URI from API 24 and a plain file URI below it.
 */
package com.weltelor.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.garvolia.common.android.download.DownloadPaths
import com.garvolia.common.android.util2.HashUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object ApkUpdater {
    private const val TAG = "UpdateChecker"

    /** 计算文件 MD5。 */
    fun computeMd5(updateFile: File): String? {
        val digest: MessageDigest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            return null
        }
        val fis: FileInputStream = try {
            FileInputStream(updateFile)
        } catch (e: FileNotFoundException) {
            return null
        }
        val buffer = ByteArray(8192)
        var length: Int
        try {
            // read returns -1 at end of file, which ends the loop; only the bytes actually read
            // are fed to the digest.
            while (fis.read(buffer).also { length = it } > 0) {
                digest.update(buffer, 0, length)
            }
            val md5sum = digest.digest()
            val bigInt = BigInteger(1, md5sum)
            val output = bigInt.toString(16)
            // BigInteger drops leading zero nibbles, so a digest whose first byte is 0x0a prints
            // only 31 characters; %32s left-pads with a space and the replace turns it into '0'.
            return String.format("%32s", output).replace(' ', '0')
        } catch (e: IOException) {
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                fis.close()
            } catch (e: IOException) {
                // ignore
            }
        }
    }

    /** 检查文件的 MD5 值是否与给定值一致（忽略大小写）。 */
    fun matchesMd5(md5: String?, file: File?): Boolean {
        // A null or empty expected value or a null file counts as a mismatch rather than an error.
        // The comparison ignores case, so uppercase hex also matches.
        if (md5.isNullOrEmpty() || file == null) {
            return false
        }
        val localMd5 = HashUtils.fileMd5(file)
        return localMd5?.equals(md5, true) == true
    }

    /** 删除下载的 APK 文件。 */
    fun deleteApkFile() {
        val apkFile = File(DownloadPaths.getApkPath())
        if (apkFile.exists()) {
            apkFile.delete()
        }
    }

    /** 安装 APK。 */
    fun installApk(act: Activity, apkFile: File, requestCode: Int) {
        // On API 26+ without install permission, nothing is installed here; the settings screen's
        // result comes back to the activity under requestCode.
        if (Build.VERSION.SDK_INT >= 26) {
            if (act.packageManager.canRequestPackageInstalls()) {
                startInstallIntent(act, apkFile)
            } else {
                requestUnknownSourcesPermission(act, requestCode)
            }
        } else {
            startInstallIntent(act, apkFile)
        }
    }

    /** 通过 Intent 开启安装。 */
    fun startInstallIntent(act: Activity, apkFile: File) {
        // Any failure, including getUriForFile rejecting the file, is only logged, so callers get
        // no signal that the install did not start.
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(getApkUri(act, apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A content URI carries no file access by itself, so the installer is granted read
            // access to it.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            act.startActivity(intent)
        } catch (e: Exception) {
            // 安装失败
            Log.e(TAG, "Unable to start APK install", e)
        }
    }

    /** 获取 apk 文件的 Uri。 */
    private fun getApkUri(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= 24) {
            // The authority is built from the package name and must match a FileProvider declared
            // for the app whose paths cover apkFile; otherwise getUriForFile throws.
            FileProvider.getUriForFile(context, "files." + context.packageName, file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 请求未知来源权限。
     */
    @RequiresApi(api = 26)
    fun requestUnknownSourcesPermission(act: Activity, requestCode: Int) {
        // The package: URI opens the unknown-sources toggle for this app alone instead of the full
        // list.
        val pkgUri = Uri.parse("package:${act.packageName}")
        act.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(pkgUri),
            requestCode
        )
    }
}
