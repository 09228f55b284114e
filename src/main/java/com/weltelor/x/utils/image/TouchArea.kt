/*
 * Enlarges a view's tappable area by installing a TouchDelegate on its parent.
 */
package com.weltelor.x.utils.image

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import com.weltelor.app.utils.dpToPx

fun applyTouchDelegate(view: View, px: Int){
    val parent = view.parent as View
    // Posting waits for layout, so getHitRect gives real bounds. The new delegate replaces any
    // earlier one on the parent.
    parent.post {
        val rect = Rect().apply {
            view.getHitRect(this)
            top -= px
            bottom += px
            left -= px
            right += px
        }
        parent.touchDelegate = TouchDelegate(rect,view)
    }
}

/**
 * 拓展点击区域
 */
fun View.expandTouchArea(dp: Int){
    applyTouchDelegate(this, dp.dpToPx())
}
