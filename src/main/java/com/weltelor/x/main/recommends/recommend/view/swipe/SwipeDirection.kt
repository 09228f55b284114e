/*
 * Integer swipe directions: left negative, right positive, none zero.
 */
package com.weltelor.x.main.recommends.recommend.view.swipe

object SwipeDirection {
    const val LEFT = -1
    const val RIGHT = 1
    const val NONE = 0
}
