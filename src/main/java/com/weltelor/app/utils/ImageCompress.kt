/*
 * Turns a local file or a content uri into a smaller, upright JPEG in the cache's "compressed"
 * folder. compressFile and compressUri both end in the private compress. That method takes an
 * opener it calls twice, once for the bounds and once for the pixels, plus EXIF data read
 * beforehand. compress(files) runs compressFile over a list inside an Rx Single.
 */
package com.weltelor.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.media.ExifInterface
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Shrinks photos before they are uploaded: the shorter side is scaled down to [shortSide] pixels
 * (never up), the EXIF rotation is applied, and the result is written as a JPEG into the cache.
 */
class ImageCompress private constructor(private val shortSide: Int, private val quality: Int) {

    companion object {
        private const val DIR = "compressed"

        /**
         * Short side 720 pixels, JPEG quality 80.
         */
        @JvmStatic
        fun size720() = ImageCompress(720, 80)
    }

    /** Compresses the files on the subscribing thread; the result holds the file URIs of the new files. */
    fun compress(files: List<File>): Single<List<String>> =
            Single.fromCallable { files.map { Uri.fromFile(compressFile(it)).toString() } }

    fun compressFile(file: File): File =
            compress({ file.inputStream() }, ExifInterface(file.absolutePath), outDir(null))

    fun compressUri(context: Context, uri: Uri): File {
        // A uri with no scheme or the file scheme is read straight from its path; any other scheme
        // goes through the content resolver.
        if (uri.scheme == null || uri.scheme == "file") return compressFile(File(uri.path!!))
        val resolver = context.contentResolver
        // The EXIF data comes from its own stream, which is closed before compress opens the two
        // it needs.
        val exif = resolver.openInputStream(uri)!!.use { ExifInterface(it) }
        return compress({ resolver.openInputStream(uri)!! }, exif, outDir(context))
    }

    private fun outDir(context: Context?): File {
        // Without a context, the files go under the application instance's cache directory.
        val ctx = context ?: com.garvolia.common.android.animation.BaseApplication.instance
        return File(ctx.cacheDir, DIR).apply { mkdirs() }
    }

    private fun compress(open: () -> InputStream, exif: ExifInterface, dir: File): File {
        // This first pass decodes only the width and height, so no pixels are held in memory.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        val shorter = minOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // The sample doubles while one more halving still keeps the short side at or above
        // shortSide. For a short side of 3000 and shortSide 720: 3000/2 is 1500, so the sample
        // becomes 2; 3000/4 is 750, so it becomes 4; 3000/8 is 375, so it stops at 4, giving about
        // 750.
        while (shorter / (sample * 2) >= shortSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        var bitmap = open().use { BitmapFactory.decodeStream(it, null, options) }
                ?: throw IllegalArgumentException("not an image")
        val scale = shortSide.toFloat() / minOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        // With 720/750 the scale is 0.96; a short side already at or under shortSide gives a scale
        // of 1 or more, which is skipped, so nothing is enlarged.
        if (scale < 1f) matrix.postScale(scale, scale)
        val degrees = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        if (degrees != 0) matrix.postRotate(degrees.toFloat())
        if (!matrix.isIdentity) {
            val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // createBitmap can return the source itself, which must not be recycled in that case.
            if (turned != bitmap) bitmap.recycle()
            bitmap = turned
        }
        // createTempFile picks a new name on each call, so earlier outputs are not overwritten.
        val out = File.createTempFile("img_", ".jpg", dir)
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        bitmap.recycle()
        return out
    }
}
