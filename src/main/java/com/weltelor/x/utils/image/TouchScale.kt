/*
 * Gives a view a press effect: it animates up to scale on touch down and back to 1 on release or
 * cancel, and still hands each event to the view's own onTouchEvent, so its clicks keep working.
 */
package com.weltelor.x.utils.image

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

@SuppressLint("ClickableViewAccessibility")
fun View.setScaleOnTouch(scale: Float = 1.1f, duration: Long = 100) {
    val view = this
    view.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // ACTION_CANCEL also restores the scale when a parent takes over the gesture.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
            }
            // 执行组件自身的点击事件
            return v.onTouchEvent(event)
        }
    })
}
