/*
 * Holds a list of floating objects and draws them in a redraw loop that schedules itself.
 * Inflating from XML adds four bitmap objects placed by fractions of the view size. Every size
 * change passes each object its start point in pixels along with the view size. A one-shot
 * pre-draw listener puts all of them into the starting state just before the first frame. Each
 * onDraw draws the objects in list order and posts an invalidate 26 ms later, so the next frame
 * follows without outside calls.
 */
package com.weltelor.x.main.recommends.recommend.view.particle

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OneShotPreDrawListener
import com.weltelor.app.R

class FloatLayout : FrameLayout {

    private val invalidateRunnable: Runnable = InvalidateTask()
    /**
     * Drawing, layout and state changes all walk this list in order; the class itself adds to it
     * only in onFinishInflate.
     */
    var floats = arrayListOf<FloatObject>()

    constructor(context: Context) : super(context) {
        OneShotPreDrawListener.add(
            this,
            StartOnPreDrawTask(
                this,
                this
            )
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        OneShotPreDrawListener.add(
            this,
            StartOnPreDrawNoSkipTask(
                this,
                this
            )
        )
        // Without this, FrameLayout skips onDraw, and with it both the drawing and the redraw
        // loop.
        setWillNotDraw(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.addFloat(BitmapFloatObject(context, .1f, .1f, R.drawable.path_view_1))
        this.addFloat(BitmapFloatObject(context, .5f, .1f, R.drawable.path_view_2))
        this.addFloat(BitmapFloatObject(context, .1f, .5f, R.drawable.path_view_3))
        this.addFloat(BitmapFloatObject(context, .5f, .5f, R.drawable.path_view_4))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero-size pass is ignored so objects are not set up against an empty area.
        if (w == 0 && h == 0) {
            return
        }
        this.layoutFloats(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for(floatObj in floats)
        {
            floatObj.draw(canvas)
        }
        handler.postDelayed(invalidateRunnable, frameDelayMs)
    }

    private fun layoutFloats(w: Int, h: Int) {
        val offset = 200f
        for(floatObj in floats) {
            // Example: startX 0.5 on a 1000-pixel width gives 500 − 200 = 300; startX 0.1 gives
            // −100, so start points can lie off-screen.
            floatObj.setup((floatObj.startX * w - offset).toInt(), (floatObj.startY * h - offset).toInt(), w, h)
        }
    }

    fun startFloats() {
        for(floatObj in floats)
            floatObj.setState(FloatObject.STATE_STARTING)
    }

    fun stopFloats() {
        for(floatObj in floats)
            floatObj.setState(FloatObject.STATE_ENDING)
    }

    private inner class InvalidateTask : Runnable {
        override fun run() {
            this@FloatLayout.invalidate()
        }
    }

    private fun addFloat(floatobj: FloatObject?) {
        if (floatobj == null)
        {
            return
        }
        floats.add(floatobj)
    }

    private class StartOnPreDrawTask internal constructor(
        private val view: View,
        private val layout: FloatLayout
    ) : Runnable {

        override fun run() {
            layout.startFloats()
        }
    }

    private class StartOnPreDrawNoSkipTask internal constructor(
        private val view: View,
        private val layout: FloatLayout
    ) : Runnable {

        override fun run() {
            layout.startFloats()
        }
    }

    companion object {
        private var frameDelayMs = 26L
    }
}
