/*
 * A FrameLayout that always comes out square, with its height equal to its width. This is done by
 * measuring the width first and then re-measuring with that width as an exact size for both
 * dimensions.
 */
package com.weltelor.x.mediapicker.gallery.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SquareFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            FrameLayout.getDefaultSize(0, widthMeasureSpec),
            FrameLayout.getDefaultSize(0, heightMeasureSpec)
        )
        val childWidthSize = this.measuredWidth
        // Width on purpose. For example, a 360 px width spec gives exact 360 by 360 specs.
        val childHeightSize = this.measuredWidth
        val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            childWidthSize,
            MeasureSpec.EXACTLY
        )
        val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            childHeightSize,
            MeasureSpec.EXACTLY
        )
        // Measuring again with EXACTLY specs fixes the final size and measures the children at
        // that size. An UNSPECIFIED width gives 0 from getDefaultSize, so the frame is 0 by 0.
        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec)
    }
}
