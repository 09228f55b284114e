/*
 * Draws a translucent circle behind the image that pulses outward during playback, and that can be
 * grown to a chosen size or hidden. startAnimation and setFillOutRate share one ValueAnimator,
 * whose updates write animatedRate and redraw the view. onDraw turns that rate into the circle
 * radius and records it as startRate, so a later setFillOutRate grows from the size last shown.
 * reset sets idle, which makes onDraw skip the circle entirely.
 */
package com.weltelor.x.common.audio.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import app.ui.viewutil.DisplayUtil
import com.weltelor.app.R

class AudioPlayRipple @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context,
    attrs,
    defStyleAttr
) {

    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()

    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null

    /**
     * Holds the rate last drawn, also copied in onMeasure; setFillOutRate starts its animation
     * from this value.
     */
    private var startRate: Float = 0.toFloat()
    private var fillOutRate: Float = 0.toFloat()
    private var animatedRate: Float = 0.toFloat()

    private var animator: ValueAnimator? = null
    private var interpolator: Interpolator? = null

    private var idle: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Both paints are built only here, after inflation from XML, and onDraw relies on both of
        // them.
        val color = resources.getColor(R.color.text_color_red)

        fillPaint = Paint()
        fillPaint!!.isAntiAlias = true
        fillPaint!!.isDither = false
        fillPaint!!.color = color
        fillPaint!!.alpha = FILL_ALPHA

        strokePaint = Paint()
        strokePaint!!.isAntiAlias = true
        strokePaint!!.isDither = false
        strokePaint!!.strokeWidth = DisplayUtil.dpToPx(0f).toFloat()
        strokePaint!!.style = Paint.Style.STROKE
        strokePaint!!.color = color
        strokePaint!!.alpha = STROKE_ALPHA

        interpolator = LinearInterpolator()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the update listener from invalidating a view that is no longer
        // attached.
        if (animator != null && animator!!.isRunning) {
            animator?.cancel()
        }
    }

    fun reset() {
        if (animator != null && animator!!.isRunning) {
            animator?.cancel()
            invalidate()
        }
        idle = true
        animatedRate = 0f
        fillOutRate = 0f
        startRate = 0f
    }

    /**
     * Has no effect until startAnimation has created the animator. Any running pulse is cancelled
     * so the new range replaces it; for example, after a pulse drawn at 0.05, setFillOutRate(0.3)
     * animates from 0.05 to 0.3 over 200 ms.
     */
    fun setFillOutRate(fillOutRate: Float) {
        this.fillOutRate = fillOutRate
        if (animator != null && animator!!.isRunning) {
            animator?.cancel()
        }
        animator?.setFloatValues(
            startRate,
            this.fillOutRate
        )
        animator?.setDuration(FILL_OUT_DURATION)
        animator?.start()
    }

    fun startAnimation() {
        idle = false
        if (animator == null) {
            animator = ValueAnimator.ofFloat(
                0f, MAX_FILL_RATE
            ).setDuration(100)
            animator?.setInterpolator(interpolator)
            // One repeat with the default restart mode plays the sweep from 0 to MAX_FILL_RATE
            // twice, 200 ms in total.
            animator?.setRepeatCount(1)
            animator?.addUpdateListener(
                ValueAnimator.AnimatorUpdateListener { valueAnimator ->
                    animatedRate = valueAnimator.animatedValue as Float
                    invalidate()
                })
        } else {
            animator?.setFloatValues(
                0f, MAX_FILL_RATE
            )
            animator?.setDuration(100)
        }
        animator?.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        startRate = animatedRate
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (idle) {
            return
        }
        fillPaint!!.alpha = FILL_ALPHA
        strokePaint!!.alpha = STROKE_ALPHA
        // The center is cached on the first draw, when measuredWidth and measuredHeight are
        // already known.
        if (centerX == 0f) {
            centerX = measuredWidth / 2f
            centerY = measuredHeight / 2f
        }
        // the ripple grows beyond half the view height by the animated rate
        val radius = measuredHeight * (1.0f + animatedRate) / 2f
        // For a 100 px tall view at MAX_FILL_RATE, the radius is 100 * 1.08 / 2 = 54 px; fill and
        // stroke share that radius.
        canvas.drawCircle(centerX, centerY, radius, fillPaint!!)
        canvas.drawCircle(centerX, centerY, radius, strokePaint!!)
        startRate = animatedRate
    }

    companion object {

        private const val FILL_ALPHA = 0x19
        private const val STROKE_ALPHA = 0xa6
        const val MAX_FILL_RATE = 0.08f
        const val FILL_OUT_DURATION = 200L

        const val ANIMATION_DURATION = 1600
    }
}
