/*
 * Queries the external MediaStore files table for images, videos or both, turns each usable row
 * into a Media, and groups the results into folders for a MediaCallback. onCreateLoader reads the
 * include flags from its Bundle and stores them in fields. onLoadFinished reads those fields again
 * to label the combined folder, so the two calls share that state. Rows go through
 * addMediaFromCursor into a flat list, then through groupByFolder and sortFolders, and the result
 * goes to the callback.
 */
package com.weltelor.mediapicker.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.weltelor.x.mediapicker.loader.bean.Folder
import com.weltelor.x.mediapicker.loader.bean.Media
import com.weltelor.util.ext.callIfNot
import com.garvolia.common.android.util2.FileFolders
import java.io.File

class MediaLoaderCallbacks(private val appContext: Context) : LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreateLoader and read in groupByFolder, so they describe the most recently created
     * loader.
     */
    private var includeVideo = false
    private var includeImage = false
    /**
     * Holds only one listener, and setCallback replaces any earlier one. While it is null, results
     * are dropped.
     */
    private var callback: MediaCallback? = null

    companion object {
        const val INCLUDE_IMAGE_KEY = "INCLUDE_IMAGE"
        const val INCLUDE_VIDEO_KEY = "INCLUDE_VIDEO"

        private const val SELECTION_IMAGE = "media_type=1"
        private const val SELECTION_VIDEO = "media_type=3"
        private const val SELECTION_ALL = "$SELECTION_IMAGE OR $SELECTION_VIDEO"

        /**
         * Column order matters because addMediaFromCursor looks columns up by index into this
         * array. _ID at index 0 is fetched but never read.
         */
        private val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT
        )
    }

    fun setCallback(callBack: MediaCallback) {
        this.callback = callBack
    }

    /**
     * Missing args or keys count as false. With neither flag set, the selection falls back to
     * images. For example, only INCLUDE_VIDEO set to true gives SELECTION_VIDEO.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): CursorLoader {
        includeImage = args?.getBoolean(INCLUDE_IMAGE_KEY) ?: false
        includeVideo = args?.getBoolean(INCLUDE_VIDEO_KEY) ?: false
        val uri = MediaStore.Files.getContentUri("external")
        val selection = if (includeVideo && includeImage) SELECTION_ALL else if (includeVideo) SELECTION_VIDEO else SELECTION_IMAGE
        // Sorts newest modified first. This order survives inside each folder because grouping
        // appends media in cursor order.
        return CursorLoader(appContext, uri, PROJECTION, selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        val medias = ArrayList<Media>()
        // A null or empty cursor reports an empty list instead of skipping the callback.
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                addMediaFromCursor(cursor, medias)
                while (cursor.moveToNext()) {
                    addMediaFromCursor(cursor, medias)
                }
            }
            // After sorting, the combined folder stays first because it holds every media, so no
            // folder is larger, and the stable sort keeps it ahead of ties. For example, folders
            // of 5 and 3 plus the combined 8 come out as 8, 5, 3.
            callback?.onResult(sortFolders(groupByFolder(medias)))
        } else {
            callback?.onResult(arrayListOf())
        }
    }

    private fun addMediaFromCursor(cursor: Cursor, medias: ArrayList<Media>) {
        // Column indexes are looked up again for every row.
        val dataIndex = cursor.getColumnIndexOrThrow(PROJECTION[1])
        val nameIndex = cursor.getColumnIndexOrThrow(PROJECTION[2])
        val mediaTypeIndex = cursor.getColumnIndexOrThrow(PROJECTION[3])
        val mimeTypeIndex = cursor.getColumnIndexOrThrow(PROJECTION[4])
        val widthIndex = cursor.getColumnIndexOrThrow(PROJECTION[5])
        val heightIndex = cursor.getColumnIndexOrThrow(PROJECTION[6])

        val data = cursor.getString(dataIndex)
        val name = cursor.getString(nameIndex)
        val mediaType = cursor.getInt(mediaTypeIndex)
        val mimeType = cursor.getString(mimeTypeIndex)
        val imageWidth = cursor.getInt(widthIndex)
        val imageHeight = cursor.getInt(heightIndex)

        // Rows with a null path, name or MIME type, an unreadable file or a zero-length file are
        // skipped without any report.
        if (data != null && name != null && mimeType != null) {

            if (File(data).canRead() && File(data).length() != 0L) {
                // These match the media_type values in the selections. GIFs are excluded, only
                // videos whose MIME type contains mp4 are kept, and both are reported with a
                // wildcard MIME type.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    if (!mimeType.contains("gif")) {
                        val uri = Uri.fromFile(File(data))
                        // Width and height come straight from the cursor, and the last argument is
                        // always 0 here.
                        medias.add(Media(uri, name, "image/*", imageWidth, imageHeight, 0))
                    }
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    if (mimeType.contains("mp4")) {
                        val uri = Uri.fromFile(File(data))
                        medias.add(Media(uri, name, "video/*", imageWidth, imageHeight, 0))
                    }
                }
            }
        }

    }

    private fun groupByFolder(medias: ArrayList<Media>): ArrayList<Folder> {
        // Keyed by parent directory. HashMap iteration order is arbitrary, so folder order is
        // fixed only later by sortFolders.
        val mediasGroupByFolder = HashMap<File, ArrayList<Media>>()
        for (media in medias) {
            val path = FileFolders.getFilePath(media.uri)
            val file = File(path).parentFile
            val list = mediasGroupByFolder[file]
            if (list == null) {
                mediasGroupByFolder[file] = ArrayList<Media>().apply {
                    add(media)
                }
            } else {
                list.add(media)
            }
        }
        val folders = ArrayList<Folder>()
        for ((k, v) in mediasGroupByFolder) {
            folders.add(Folder(k.name, k.path, v))
        }

        // Prepend a folder holding every loaded media when there is any
        callIfNot(medias.isNullOrEmpty()) {
            // The label depends on the flags stored by onCreateLoader. If neither flag is set, no
            // combined folder is added, even though images were queried.
            if (includeImage && includeVideo) {
                folders.add(0, Folder("所有文件", "", medias))
            } else if (includeImage) {
                folders.add(0, Folder("所有图片", "", medias))
            } else if (includeVideo) {
                folders.add(0, Folder("所有视频", "", medias))
            }
        }
        return folders
    }

    private fun sortFolders(list: ArrayList<Folder>): ArrayList<Folder> {
        // Sorts the list in place and returns the same instance.
        list.sortWith(SizeComparator())
        return list
    }


    override fun onLoaderReset(loader: Loader<Cursor>) {
        // A reset always reports an empty list, so a holder such as MediaPicker overwrites its
        // cached result.
        callback?.onResult(arrayListOf())
    }


    interface MediaCallback {
        fun onResult(list: ArrayList<Folder>)
    }

    // Orders folders by media count, largest first
    private class SizeComparator : Comparator<Folder> {
        override fun compare(a: Folder, b: Folder): Int {
            // The arguments are swapped to get descending order by size.
            return b.medias.size.compareTo(a.medias.size)
        }
    }


}
