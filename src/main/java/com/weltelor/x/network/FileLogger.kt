/*
 * Appends tagged log lines to rotating files under a "logs" directory in the app's external cache,
 * through java.util.logging. Each public method formats a "[tag][level]/ message" line and passes
 * it to writeLog. writeLog does nothing while loggingEnabled is false or external storage is not
 * mounted. The logger and its FileHandler are created lazily on the first write, and the main
 * process and other processes use separate tags and file sets so that they write to different
 * files. writeLog swallows any failure during setup or writing.
 */
package com.weltelor.x.network

import android.os.Environment
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.LogUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

object FileLogger {
    private val loggingEnabled = false
    /**
     * With MAX_FILE_COUNT, rotation keeps at most 3 files of 512,000 bytes each per process kind.
     */
    private const val MAX_FILE_SIZE = 500 * 1024
    private const val MAX_FILE_COUNT = 3

    private var logger: Logger? = null

    private var mainLogTag = "com.weltelor.x"
    private var otherLogTag = "com.weltelor.x.other"

    /**
     * FileHandler replaces %g with the generation number, giving main_log_0.txt through
     * main_log_2.txt.
     */
    private var mainLogPattern = "/main_log_%g.txt"
    private var otherLogPattern = "/other_log_%g.txt"

    /**
     * Only the single LogFormatter uses this, and its synchronized format serialises access, since
     * SimpleDateFormat is not thread-safe.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val logDirectory = File(BaseApplication.me.externalCacheDir, "logs")
    private val logFormatter = LogFormatter()

    /**
     * Synchronized so that concurrent first writes create one handler instead of attaching several
     * to the same logger.
     */
    @Synchronized
    private fun ensureLoggerInitialized() {
        if (logger != null) {
            return
        }

        // 初始化FileLogger
        try {
            if (!logDirectory.exists() && logDirectory.mkdirs()) {
                LogUtils.debug("ACME LOG DIR CREATED")
            }
            val tag: String
            val fileNamePattern: String
            if (AndroidUtils.isMainProcess()) {
                tag = mainLogTag
                fileNamePattern = mainLogPattern
            } else {
                tag = otherLogTag
                fileNamePattern = otherLogPattern
            }
            // With append set to true, earlier lines survive a restart instead of the current file
            // being truncated.
            val handler = FileHandler(logDirectory.absolutePath + fileNamePattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true)
            handler.level = Level.ALL
            handler.formatter = logFormatter

            logger = Logger.getLogger(tag)
            logger?.addHandler(handler)
        } catch (e: Exception) {
            // Reset to null so that the next write attempts initialisation again.
            logger = null
            throw IllegalStateException("acme operation logger init fail!")
        }
    }

    fun info(tag: String, message: String) {
        writeLog(String.format("[%s][I]/ %s", tag, message))
    }

    fun debug(tag: String, message: String) {
        writeLog(String.format("[%s][D]/ %s", tag, message))
    }

    fun error(tag: String, message: String) {
        writeLog(String.format("[%s][E]/ %s", tag, message))
    }

    fun debugSeparate(tag: String, message: String) {
        writeLog(String.format("[%s][D]/ %s", tag, message), separateFile = true)
    }

    private fun writeLog(message: String, separateFile: Boolean = false) {
        if (!loggingEnabled) {
            return
        }
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            try {
                ensureLoggerInitialized()
                logger?.apply {
                    // For debugSeparate, parent handlers are switched off for this one record, so
                    // it reaches only this logger's file handler and not the handlers of ancestor
                    // loggers.
                    if (separateFile) {
                        useParentHandlers = false
                    }
                    info(message)
                    if (separateFile) {
                        useParentHandlers = true
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private class LogFormatter : SimpleFormatter() {
        @Synchronized
        override fun format(record: LogRecord): String {
            // Each record becomes one line holding the time, " : " and the message, and the level
            // appears only through the tag the callers put into the message.
            val time = dateFormat.format(record.millis)
            return String.format("%s : %s\n", time, record.message)
        }
    }
}
