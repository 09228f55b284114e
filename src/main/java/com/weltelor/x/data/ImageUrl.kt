/*
 * Null-safe Image extensions; the resized-URL helpers return an empty string when the image or its
 * url is null.
 */
package com.weltelor.x.data

import com.weltelor.app.utils.withSizeEighth
import com.weltelor.app.utils.withSizeHalf
import com.weltelor.app.utils.withSizeQuarter

fun Image?.halfSizeUrl(): String {
    return this?.url?.withSizeHalf() ?: ""
}

fun Image?.quarterSizeUrl(): String {
    return this?.url?.withSizeQuarter() ?: ""
}

fun Image?.eighthSizeUrl(): String {
    return this?.url?.withSizeEighth() ?: ""
}

/**
 * A null image or url yields false.
 */
fun Image?.isLocalFile(): Boolean {
    return this?.url?.startsWith("file") ?: false
}
