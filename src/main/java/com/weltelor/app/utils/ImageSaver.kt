/*
 * Fetches an image's encoded bytes through the Fresco pipeline and writes them unchanged into a
 * SavedPictures folder under the public Pictures directory. It reports the new File, or an error,
 * through callbacks. saveImage only checks the URL and subscribes. The private subscriber does the
 * file work once the data source finishes, on the executor from TaskExecutor.getExecutor(), and
 * releases the pooled buffer afterwards.
 */
package com.weltelor.app.utils

import android.os.Environment
import com.facebook.common.internal.Closeables
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imageformat.ImageFormatChecker
import com.facebook.imagepipeline.request.ImageRequest
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {

    /**
     * A null or empty url fails at once without touching the pipeline; if onFailure is null,
     * errors are dropped silently.
     */
    fun saveImage(url: String?, onSuccess: (File) -> Unit, onFailure: ((Throwable) -> Unit)? = null) {

        if (url.isNullOrEmpty()) {
            onFailure?.invoke(IOException("未指定Url"))
        } else {
            // fetchEncodedImage returns undecoded bytes, so the saved file keeps the source format
            // and quality.
            val imageSource = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null)
            imageSource.subscribe(SaveSubscriber(onFailure, onSuccess), TaskExecutor.getExecutor())
        }
    }

    private class SaveSubscriber(private val onFailure: ((Throwable) -> Unit)?,
            private val onSuccess: (File) -> Unit) : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

        /**
         * Reports a fixed IOException rather than the data source's own failure cause.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
            onFailure?.invoke(IOException("加载失败"))
        }

        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {

            // Intermediate results are skipped; only the finished result is written.
            if (dataSource != null && !dataSource.isFinished) {
                return
            }

            // With no result, neither callback is called.
            val bufferRef = dataSource?.result ?: return

            try {
                val fis = PooledByteBufferInputStream(bufferRef.get())
                var fos: FileOutputStream? = null

                try {
                    // The extension comes from the detected content format, not from the URL.
                    val format = ImageFormatChecker.getImageFormat(fis).fileExtension
                    val fileName = "pic_" + System.currentTimeMillis() + "." + format
                    val dstDirPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).absolutePath + File.separator + "SavedPictures"
                    val dstDir = File(dstDirPath)

                    if (!dstDir.exists()) {
                        // If the folder cannot be created, the method returns without calling
                        // either callback.
                        if (!dstDir.mkdirs())
                            return
                    }

                    val dst = dstDirPath + File.separator + fileName
                    val dstFile = File(dst)
                    val output = FileOutputStream(dstFile)
                    fos = output
                    // Both streams are closed once the copy is done
                    fis.use { input -> output.use { input.copyTo(it, 1024) } }
                    // Called only after the copy has finished and both streams are closed.
                    onSuccess(dstFile)
                } catch (e: Throwable) {
                    onFailure?.invoke(e)
                } finally {
                    Closeables.closeQuietly(fis)
                    fos?.close()
                }
            } catch (e: Throwable) {
                onFailure?.invoke(e)
            } finally {
                // Releases the pooled buffer on every path, including the early return above.
                CloseableReference.closeSafely(bufferRef)
            }
        }
    }
}
