package com.weltelor.x.main.recommends.recommend.view.swipe

import android.view.View

/** What the recommend page hears from its card stack. */
interface SwipeListener {

    /** Asked before a card leaves; false puts it back. */
    fun isSwipeAllowed(swipeModel: SwipeModel): Boolean

    /** The top card is dragged towards [direction] (1 right, -1 left), [offset] of the way (0..1). */
    fun onSwiping(view: View, direction: Int, offset: Float)

    /** A card became the top card. */
    fun onCardShown(cardItemView: View)

    /** The card at index [index] left the stack, which held [total] cards. */
    fun onSwiped(view: View, index: Long, swipeModel: SwipeModel, total: Long)

    fun onSwipeCancelled(swipeModel: SwipeModel)
}
