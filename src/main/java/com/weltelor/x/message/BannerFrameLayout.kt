/*
 * Keeps its height at a fixed fraction of its measured width, whatever height its parent offers.
 * onMeasure first records a provisional size from the incoming specs so that measuredWidth can be
 * read. It then passes an exact width and a derived exact height to FrameLayout's own measure
 * pass, which measures the children and sets the final size.
 */
package com.weltelor.x.message

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BannerFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("MissingSuperCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, but returns the given 0
        // for UNSPECIFIED, so an unspecified width ends in a zero-sized banner.
        val width = getDefaultSize(0, widthMeasureSpec)
        val height = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)

        var widthMeasureSpec = widthMeasureSpec

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY)

        // Height is a fixed fraction of the width
        val ratio = 0.23780487f
        // Truncated by toInt; for example, a width of 1000 px gives 237.80487, so the height is
        // 237 px.
        val measuredHeight = (measuredWidth * ratio).toInt()
        val exactHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)

        // FrameLayout measures the children against these exact specs and overwrites the
        // provisional dimensions set above.
        super.onMeasure(widthMeasureSpec, exactHeightSpec)
    }
}
