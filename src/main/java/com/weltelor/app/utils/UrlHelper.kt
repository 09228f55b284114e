/*
 * Passes each call unchanged to the ImageUrls method of the same name. It offers eighth, quarter,
 * half and full sizes, each in a plain form and a max-size form.
 */
package com.weltelor.app.utils

object UrlHelper {
    fun withSizeEighth(url: String): String {
        return ImageUrls.withSizeEighth(url)
    }

    fun withSizeQuarter(url: String): String {
        return ImageUrls.withSizeQuarter(url)
    }

    fun withSizeHalf(url: String): String {
        return ImageUrls.withSizeHalf(url)
    }

    fun withSizeFull(url: String): String {
        return ImageUrls.withSizeFull(url)
    }

    /**
     * The max-size variants call separate ImageUrls methods from the plain ones; ImageUrls alone
     * decides how their results differ.
     */
    fun withMaxSizeEighth(url: String): String {
        return ImageUrls.withMaxSizeEighth(url)
    }

    fun withMaxSizeQuarter(url: String): String {
        return ImageUrls.withMaxSizeQuarter(url)
    }

    fun withMaxSizeHalf(url: String): String {
        return ImageUrls.withMaxSizeHalf(url)
    }

    fun withMaxSizeFull(url: String): String {
        return ImageUrls.withMaxSizeFull(url)
    }
}
