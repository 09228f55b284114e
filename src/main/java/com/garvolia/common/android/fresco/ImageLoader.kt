package com.garvolia.common.android.fresco

import com.garvolia.common.android.animation.BaseApplication
import java.io.File

/**
 * Where Fresco keeps its image disk caches in this app's cache folder: the main cache under
 * Fresco's default name, and the small-image cache that a pipeline config may keep apart.
 */
object ImageLoader {
    private const val MAIN_CACHE_NAME = "image_cache"
    private const val ASSIST_CACHE_NAME = "image_small_cache"

    @JvmStatic
    val mainCacheDir: File
        get() = File(BaseApplication.instance.cacheDir, MAIN_CACHE_NAME)

    @JvmStatic
    val assistCacheDir: File
        get() = File(BaseApplication.instance.cacheDir, ASSIST_CACHE_NAME)
}
