/*
 * Keeps the top padding of a FrameLayout at zero by overwriting it at the start of each
 * measurement, while the left, right and bottom padding pass through unchanged.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that drops its top padding before every measure pass.
 */
class NoTopPaddingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs before super.onMeasure, so any top padding set from XML or code is already gone
        // when the children are measured.
        setPadding(paddingLeft, 0, paddingRight, paddingBottom)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
