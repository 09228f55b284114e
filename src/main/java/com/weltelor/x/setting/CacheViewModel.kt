/*
 * Measures and clears the two image loader cache folders off the main thread, and publishes the
 * result as formatted text through cacheSize.
 */
package com.weltelor.x.setting

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.fresco.ImageLoader
import com.garvolia.common.android.util2.FileFolders
import com.garvolia.common.android.util2.TextHelper

class CacheViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val cacheSize = MutableLiveData<String>()

    fun calculateCacheSize() {
        AndroidUtils.runInBackground {
            // postValue is needed because this runs on a background thread; the placeholder stays
            // until the two folder sizes are summed and formatted.
            cacheSize.postValue("计算中...")
            val mainCache = FileFolders.getFolderSize(ImageLoader.mainCacheDir)
            val assistCache = FileFolders.getFolderSize(ImageLoader.assistCacheDir)
            cacheSize.postValue(TextHelper.formatFileSize(mainCache + assistCache))

        }
    }

    fun clearCache() {
        AndroidUtils.runInBackground {
            showLoading()
            FileFolders.clearFolder(ImageLoader.mainCacheDir)
            FileFolders.clearFolder(ImageLoader.assistCacheDir)
            hideLoading()
            // The folders were just emptied, so formatted zero is posted instead of measuring them
            // again.
            cacheSize.postValue(TextHelper.formatFileSize(0))
        }
    }


}
