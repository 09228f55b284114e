/*
 * Draws a ring with a yellow-to-red sweep gradient and paints a solid arc over part of it, so the
 * gradient shows through in proportion to ratio. setRatio clamps the value to 0..1 and redraws
 * only when the value changes.
 */
package com.weltelor.x.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx

class RingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val trackPaint = Paint()
    private val progressPaint = Paint()
    private val strokeWidth = 2.dpToPx().toFloat()
    private var sweepGradient: SweepGradient? = null
    private var ratio = 0f

    init {
        progressPaint.apply {
            color = context.resources.getColor(R.color.alone_idcard_no_verity)
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = this@RingView.strokeWidth
        }
        trackPaint.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = this@RingView.strokeWidth
        }
    }

    fun setRatio(newRatio: Float) {
        // The check compares against the unclamped input, so setRatio(1.5) redraws every time even
        // though ratio stays at 1.
        if (newRatio == ratio) {
            return
        }
        ratio = when {
            newRatio < 0 -> 0f
            newRatio > 1 -> 1f
            else -> newRatio
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The gradient is built once, at the first draw, from the size at that moment; it is not
        // rebuilt if the view is resized later.
        if (sweepGradient == null) {
            val x = width / 2f
            val y = height / 2f
            val from = context.resources.getColor(R.color.yellow_gradient)
            val to = context.resources.getColor(R.color.red_gradient)
            sweepGradient = SweepGradient(x, y, from, to)
        }
        trackPaint.shader = sweepGradient
        val wholeAngle = 360F
        // For example, ratio 0.25 gives a progress of 90, so the overlay sweeps 270 degrees
        // clockwise from the 3 o'clock position and leaves the last 90 degrees of gradient
        // visible.
        val progress = wholeAngle * ratio
        // Insetting the oval by strokeWidth on every side keeps the stroke inside the view's
        // bounds.
        canvas.drawArc(
            strokeWidth, strokeWidth, width - strokeWidth,
            height - strokeWidth, 0F, wholeAngle, false, trackPaint
        )
        // This arc is drawn after the track so that it covers the gradient.
        canvas.drawArc(
            strokeWidth, strokeWidth, width - strokeWidth,
            height - strokeWidth, 0F, wholeAngle - progress, false, progressPaint
        )
    }
}
