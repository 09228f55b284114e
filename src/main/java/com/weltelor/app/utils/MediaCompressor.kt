package com.weltelor.app.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.garvolia.common.android.animation.BaseApplication
import java.io.File
import java.util.concurrent.Executors

/**
 * Compresses picked photos before they are shown or uploaded:
 * `MediaCompressor.create().load(uris).start(callback)`. The work runs on a background thread and
 * the callback gets the compressed files, in the order of the uris, on the main thread. A uri that
 * cannot be read is left out.
 */
class MediaCompressor private constructor() {

    /** Gets the compressed files of one [start]. */
    interface FileListCallback {
        fun onFilesReady(list: List<File>)
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun create() = MediaCompressor()
    }

    private val uris = ArrayList<Uri>()

    fun load(uris: List<Uri>): MediaCompressor = apply { this.uris.addAll(uris) }

    fun start(callback: FileListCallback) {
        val context = BaseApplication.instance
        val todo = ArrayList(uris)
        executor.execute {
            val files = todo.mapNotNull {
                try {
                    ImageCompress.size720().compressUri(context, it)
                } catch (e: Exception) {
                    null
                }
            }
            mainHandler.post { callback.onFilesReady(files) }
        }
    }
}
