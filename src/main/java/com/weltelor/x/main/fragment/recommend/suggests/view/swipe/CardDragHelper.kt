/*
 * Wraps a ViewDragHelper, and each method passes straight through to it. Touch events go to
 * shouldInterceptTouchEvent and processTouchEvent. After a slide or settle starts, ViewDragHelper
 * expects continueSettling to be called repeatedly until it returns false.
 */
package com.weltelor.x.main.fragment.recommend.suggests.view.swipe

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper

/** The drag and settle engine of [NewSwipeCardGroup], on AndroidX's ViewDragHelper. */
class CardDragHelper private constructor(private val helper: ViewDragHelper) {

    /**
     * The constructor is private, so create is the only way to build one.
     */
    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, sensitivity: Float, callback: ViewDragHelperCallback): CardDragHelper =
            CardDragHelper(ViewDragHelper.create(parent, sensitivity, callback))
    }

    /** By default no card is picked up by touch and cards move freely; the group narrows this. */
    abstract class ViewDragHelperCallback : ViewDragHelper.Callback() {
        /**
         * Returning false means no touch drag starts unless a subclass overrides this.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = false

        /**
         * Returning left and top unchanged lets the card follow the finger with no bound on either
         * axis.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = left

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = top
    }

    fun setEdgeTrackingEnabled(edgeFlags: Int) = helper.setEdgeTrackingEnabled(edgeFlags)

    /**
     * A true result means movement remains and continueSettling must keep being called.
     */
    fun smoothSlideViewTo(child: View, finalLeft: Int, finalTop: Int): Boolean =
        helper.smoothSlideViewTo(child, finalLeft, finalTop)

    /**
     * ViewDragHelper only allows this while a view is captured, from within onViewReleased;
     * otherwise it throws.
     */
    fun settleCapturedViewAt(finalLeft: Int, finalTop: Int): Boolean = helper.settleCapturedViewAt(finalLeft, finalTop)

    fun continueSettling(deferCallbacks: Boolean): Boolean = helper.continueSettling(deferCallbacks)

    /**
     * One of ViewDragHelper's idle, dragging or settling states.
     */
    fun getViewDragState(): Int = helper.viewDragState

    fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean = helper.shouldInterceptTouchEvent(ev)

    fun processTouchEvent(ev: MotionEvent) = helper.processTouchEvent(ev)
}
