package com.weltelor.x.main.fragment.recommend.suggests.view.swipe

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

/** One recycled card of a [NewSwipeCardGroup]: a frame holding the adapter's card layout. */
class SwipeCardView(context: Context) : FrameLayout(context) {

    private var parentView: NewSwipeCardGroup? = null

    fun setContentLayout(layoutId: Int) {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutId, this, true)
    }

    fun setParentView(parent: NewSwipeCardGroup) {
        parentView = parent
    }

    /** Shows the card, fading it in after [delay] ms plus a step for each card shown before it. */
    fun showAnimated(delay: Int, order: Int) {
        visibility = VISIBLE
        alpha = 0f
        animate().alpha(1f).setStartDelay(delay + order * 80L).setDuration(200L).start()
    }

    /** Puts a card the listener did not let go back at its resting place. */
    fun moveBackTo(left: Int, top: Int) {
        offsetLeftAndRight(left - getLeft())
        offsetTopAndBottom(top - getTop())
        rotation = 0f
        parentView?.updateStack(this)
    }
}
