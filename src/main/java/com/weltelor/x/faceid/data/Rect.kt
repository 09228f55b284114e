/*
 * Bounding box of a Face, given by left and top edges plus width and height.
 */
package com.weltelor.x.faceid.data

import androidx.annotation.Keep

@Keep
data class Rect(
        val left:Float = 0f,
        val top:Float = 0f,
        val width:Float = 0f,
        val height:Float = 0f)
