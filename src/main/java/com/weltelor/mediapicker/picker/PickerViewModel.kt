/*
 * Holds the state behind a media picker screen and turns user actions into results. Folders come
 * from repo, which must be assigned first, and the chosen folder's media is mapped into view items
 * that mark which entries are selected. imageMode decides whether the image or video folder list
 * and its remembered index are used. Clicks lead to a preview screen (request 1), a cropper
 * (request 0) or an immediate finish. Every finish sets RESULT_OK with a Uri list under
 * PickerResult.selectedImageKey.
 */
package com.weltelor.mediapicker.picker

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.mediapicker.loader.MediaPicker
import com.weltelor.x.mediapicker.loader.bean.Folder
import com.weltelor.x.mediapicker.loader.bean.Media
import com.weltelor.x.mediapicker.folder.FolderAdapter.FolderViewMode
import com.weltelor.x.mediapicker.crop.CropperAct
import com.weltelor.x.mediapicker.gallery.MediaAdapter.GalleryViewModel as MediaItem
import com.weltelor.x.mediapicker.preview.PreviewAct
import com.garvolia.common.android.animation.BaseApplication

class PickerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lateinit, so it must be set before any loading, folder or mode call, or those calls throw.
     */
    lateinit var repo: MediaPicker

    var videoEnabled = false
    var cropEnabled = false
    var cameraEnabled = false
    var pickerEnabled = false
    /**
     * Each mode keeps its own folder index, so switching between image and video restores each
     * mode's last folder.
     */
    var imageIndex = 0
    var videoIndex = 0
    /**
     * 1 means single selection; isMultiSelect is true only when this is above 1.
     */
    var maxCount = 1

    /**
     * Order matters: toggleMedia compares a new item against last() to keep images and videos
     * apart.
     */
    val selectedMedia = ArrayList<Media>()
    val folderItems = MutableLiveData<List<FolderViewMode>>()
    val toastMessage = MutableLiveData<String>()
    val folderName = MutableLiveData<String>()
    val selectedCount = MutableLiveData<Int>()
    val imageItems = MutableLiveData<List<MediaItem>>()
    val videoItems = MutableLiveData<List<MediaItem>>()

    var imageEnabled: Boolean = true

    var imageMode: Boolean = true

    /**
     * Any other type string does nothing. The folder name comes from getCurrentItem, which follows
     * imageMode and not mediaType.
     */
    fun loadMediaByType(mediaType: String) {
        when (mediaType) {
            "image" -> repo.loadImages {
                populateImages(imageIndex, it)
                folderName.postValue(getCurrentItem()?.name)
            }
            "video" -> repo.loadVideos{
                populateVideos(videoIndex, it)
                folderName.postValue(getCurrentItem()?.name)
            }
        }
    }

    /**
     * An index past the end posts nothing, so the previous list stays. The selected flag uses
     * contains, which relies on Media equality.
     */
    private fun populateImages(index: Int, list: java.util.ArrayList<Folder>) {
        if (index < list.size) {
            imageItems.postValue(list[index].medias.map { MediaItem(it.uri, it.isVideo(), selectedMedia.contains(it), isMultiSelect(), it) }.toMutableList())
        }
    }

    private fun populateVideos(index: Int, list: java.util.ArrayList<Folder>) {
        if (index < list.size) {
            videoItems.postValue(list[index].medias.map { MediaItem(it.uri, it.isVideo(), selectedMedia.contains(it), isMultiSelect(), it) }.toMutableList())
        }
    }

    /**
     * Request 0 is the cropper started in onMediaClicked; request 1 is PreviewAct started with
     * requestCode 1.
     */
    fun onActivityResult(requestCode: Int,
                         resultCode: Int,
                         data: Intent?,
                         activity: Activity) {
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // With no "path" Uri, the activity stays open.
                    val uri = data.getParcelableExtra<Uri>("path")
                    uri?.let {
                        val uris = ArrayList<Uri>()
                        uris.add(it)
                        finishWithUris(activity, uris)
                    }
                }
            }

            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (null != data) {
                            // The preview's list replaces the selection, which is returned at
                            // once.
                            val resultData = data.getParcelableArrayListExtra<Media>("RESULT_DATA")
                            resultData?.let {
                                selectedMedia.clear()
                                selectedMedia.addAll(it)
                                confirmSelection(activity)
                            }
                        }
                    }
                    // A cancel with data only syncs the selection. Both lists are rebuilt so their
                    // check marks match, and the count is updated, but the activity stays open.
                    Activity.RESULT_CANCELED -> {
                        if (null != data) {
                            val resultData = data.getParcelableArrayListExtra<Media>("RESULT_DATA")
                            resultData?.let {
                                selectedMedia.clear()
                                selectedMedia.addAll(it)
                                repo.images?.apply {
                                    populateImages(imageIndex, this)
                                }
                                repo.videos?.apply {
                                    populateVideos(videoIndex, this)
                                }

                                selectedCount.postValue(selectedMedia.size)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The index is stored for the current mode only.
     */
    fun selectFolder(index: Int, folder: String) {
        folderName.postValue(folder)
        if (imageMode) {
            imageIndex = index
            repo.images?.apply {
                populateImages(index, this)
            }
        } else {
            videoIndex = index
            repo.videos?.apply {
                populateVideos(index, this)
            }
        }
    }

    /**
     * Returns null when the mode's list is not loaded yet or the stored index is past its end.
     */
    private fun getCurrentItem(): Folder? {
        return if (imageMode) {
            repo.images?.run {
                if (imageIndex < size) {
                    this[imageIndex]
                } else {
                    null
                }
            }
        } else {
            repo.videos?.run {
                if (videoIndex < size) {
                    this[videoIndex]
                } else {
                    null
                }
            }
        }
    }

    /**
     * The folder at the current mode's index is flagged as selected. The last argument is false
     * for image folders and true for video folders.
     */
    fun buildFolderItems() {
        if (imageMode) {
            repo.images?.let {
                folderItems.postValue(it.mapIndexed {index, folder ->
                    FolderViewMode(folder.name, folder.path, folder.medias, folder.medias.size, index == imageIndex, false)
                }.toMutableList())
            }
        } else {
            repo.videos?.let {
                folderItems.postValue(it.mapIndexed {index, folder ->
                    FolderViewMode(folder.name, folder.path, folder.medias, folder.medias.size, index == videoIndex, true)
                }.toMutableList())
            }
        }
    }

    /**
     * Choosing the folder that is already current returns early, so no callback fires. index must
     * lie within the list, because it[index] is read without a check. The index is stored even
     * when the list is null.
     */
    fun dispatchSelection(index: Int,
                          image:(ArrayList<Media>) -> Unit,
                          video:(ArrayList<Media>) -> Unit) {
        if (imageMode) {
            if (imageIndex == index) {
                return
            }
            imageIndex = index
            repo.images?.let {
                image(it[index].medias)
            }
        } else {
            if (videoIndex == index) {
                return
            }
            videoIndex = index
            repo.videos?.let {
                video(it[index].medias)
            }
        }
    }

    /**
     * Returns true only when media was added. Removal is checked first, so deselecting still works
     * at the limit. For example, with maxCount 3 and three items selected, a new item posts the
     * max-count toast and returns false. If the last item is a video, an image is rejected with
     * the type toast.
     */
    fun toggleMedia(media: Media): Boolean {
        return if (selectedMedia.contains(media)) {
            selectedMedia.remove(media)
            selectedCount.postValue(selectedMedia.size)
            false
        } else {
            when {
                maxCount == selectedMedia.size -> {
                    toastMessage.postValue(BaseApplication.me.getString(R.string.MEDIA_PICKER_MAX_COUNT))
                    false
                }
                selectedMedia.isNotEmpty() && selectedMedia.last().isVideo() != media.isVideo() -> {
                    toastMessage.postValue(BaseApplication.me.getString(R.string.MEDIA_PICKER_TYPE_DIFFRENT))
                    false
                }
                else -> {
                    selectedMedia.add(media)
                    selectedCount.postValue(selectedMedia.size)
                    true
                }
            }
        }
    }

    /**
     * Index 1 selects video mode. Any other index gives image mode only when imageEnabled is true;
     * otherwise the picker stays in video mode.
     */
    fun switchMode(index: Int) {
        imageMode = if (index == 1) {
            false
        } else {
            imageEnabled
        }
        folderName.postValue(getCurrentItem()?.name)
    }

    fun previewSelected(activity: Activity) {
        // A copy of the selection is the list to browse, and preview starts at position 0.
        PreviewAct.Launcher.selectedMedia = ArrayList(selectedMedia)
        PreviewAct.Launcher.start(activity, maxCount, 0, selectedMedia, "", 1)
    }

    fun onMediaClicked(activity: Activity, index: Int, media: Media) {
        // In multi-select, a click opens a preview of the whole current folder at the clicked
        // position instead of toggling the item.
        if (isMultiSelect()) {
            getCurrentItem()?.let {
                PreviewAct.Launcher.selectedMedia = ArrayList(it.medias)
                PreviewAct.Launcher.start(activity, maxCount, index, selectedMedia, "", 1)
            }
        } else {
            if (cropEnabled) {
                // The crop result comes back through onActivityResult as request 0.
                activity.startActivityForResult(CropperAct.createIntent(activity, media.uri), 0)
            } else {
                val uris = ArrayList<Uri>()
                uris.add(media.uri)
                finishWithUris(activity, uris)
            }
        }
    }

    fun isMultiSelect(): Boolean {
        return maxCount > 1
    }

    /**
     * Uris keep the order in which items were selected.
     */
    fun confirmSelection(activity: Activity) {
        val uris = ArrayList<Uri>(selectedMedia.size)
        selectedMedia.forEach { uris.add(it.uri) }
        finishWithUris(activity, uris)
    }

    private fun finishWithUris(activity: Activity, uris: ArrayList<Uri>) {
        val data = Intent()
        data.putParcelableArrayListExtra(PickerResult.selectedImageKey, uris)
        // The result is set before finish() so the caller receives it.
        activity.setResult(Activity.RESULT_OK, data)

        activity.finish()
    }
}
