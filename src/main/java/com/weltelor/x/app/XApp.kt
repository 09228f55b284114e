package com.weltelor.x.app

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.garvolia.common.android.animation.BaseApplication

/**
 * The app's Application: the install channel, and the image loader that warms the image cache
 * before a screen shows an image.
 */
class XApp : BaseApplication() {

    fun preloadImage(url: String) {
        busSubscription.prefetch(url)
    }

    /**
     * Fetches images into Fresco's disk cache ahead of their display. Does nothing until Fresco
     * has been initialised.
     */
    object ImageLoader {
        fun prefetch(url: String?) {
            if (url.isNullOrEmpty() || !Fresco.hasBeenInitialized()) return
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null)
        }
    }

    companion object {
        /** The channel the app was installed from (read from the clipboard or the package). */
        @JvmStatic
        var umengChannel: String = ""

        @JvmStatic
        val busSubscription: ImageLoader
            get() = ImageLoader

        @JvmStatic
        fun getInstance(): XApp = BaseApplication.instance as XApp
    }
}
