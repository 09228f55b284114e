/*
 * Keeps a reorderable list of five ARGB colors and returns them as Int colors by position.
 * promoteColor reorders the list, and the lookups that follow read the new order. Each lookup
 * falls back to the first entry when the index is outside the list.
 */
package com.weltelor.vip

import androidx.annotation.ColorInt

class ColorCycle {

    companion object {
        @ColorInt
        private var gradientColor1= 0xffff9500L

        @ColorInt
        private var gradientColor2 = 0xff04cc5bL

        @ColorInt
        private var gradientColor3 = 0xff007affL

        @ColorInt
        private var gradientColor4 = 0xffffbc05L
    }

    /**
     * There are five entries and the last two are the same value. Calling toInt() on each Long
     * keeps its low 32 bits, which gives the packed ARGB Int.
     */
    private val colors: MutableList<Long> = mutableListOf(
        gradientColor1,
        gradientColor3,
        gradientColor4,
        gradientColor2,
        gradientColor2
    )

    // Moves the color at the given index to the front of the list.
    fun promoteColor(index: Int) {
        if (index >= colors.size) return
        val color = colors[index]
        colors.removeAt(index)
        colors.add(0, color)
    }

    @ColorInt
    fun colorAt(index: Int): Int {
        // An index past the end gives the first color instead of throwing. For example, index 7
        // returns colors[0].
        return (if (index >= colors.size) colors[0] else colors[index]).toInt()
    }

    @ColorInt
    fun nextColor(index: Int): Int {
        var nextIndex = index + 1
        // Wraps around, so with five colors nextColor(4) returns colors[0].
        if (nextIndex >= colors.size) {
            nextIndex = 0
        }
        return colors[nextIndex].toInt()
    }

    @ColorInt
    fun previousColor(index: Int): Int {
        val previousIndex = index - 1
        // This does not wrap: previousColor(0) and previousColor(10) both return colors[0], not
        // the last entry.
        if (previousIndex >= colors.size || previousIndex < 0) {
            return colors[0].toInt()
        }
        return colors[previousIndex].toInt()
    }
}
