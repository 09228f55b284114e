/*
 * Describes one detected face by quality, threshold, bounding Rect, orientation and token.
 */
package com.weltelor.x.faceid.data

import androidx.annotation.Keep

@Keep
data class Face(
        val quality:Float = 0f,
        val quality_threshold:Float = 0f,
        val rect:Rect? = null,
        val orientation:Int = 0,
        val token:String? = null
)
