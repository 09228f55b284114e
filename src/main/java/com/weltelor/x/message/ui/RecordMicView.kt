package com.weltelor.x.message.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.ui.viewutil.DisplayUtil

/**
 * The microphone level beside the recording icon: a column of bars, lit from the bottom up in
 * proportion to the recorder's amplitude (0 to [MAX_AMPLITUDE], louder is clamped).
 */
class RecordMicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** How many of the [BAR_COUNT] bars are lit. */
    var level = 0
        private set

    fun setAmplitude(amplitude: Int) {
        val clamped = amplitude.coerceIn(0, MAX_AMPLITUDE)
        val newLevel = Math.round(clamped * BAR_COUNT / MAX_AMPLITUDE.toFloat())
        if (newLevel != level) {
            level = newLevel
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = resolveSize(DisplayUtil.dpToPx(24f), widthMeasureSpec)
        val h = resolveSize(DisplayUtil.dpToPx(56f), heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = height / BAR_COUNT.toFloat()
        val barHeight = slot * 0.6f
        // bar i (0 = bottom) is i + 1 steps wide, so the column widens as the level rises
        for (i in 0 until level) {
            val bottom = height - i * slot
            val barWidth = width * (i + 1) / BAR_COUNT.toFloat()
            canvas.drawRect(0f, bottom - barHeight, barWidth, bottom, paint)
        }
    }

    companion object {
        const val BAR_COUNT = 8
        const val MAX_AMPLITUDE = 1600
    }
}
