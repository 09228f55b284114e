/*
 * Eases with overshoot: a sine of the given period, damped by 2^(−10·input), plus 1; input 0
 * yields 0.
 */
package com.weltelor.x.main.recommends.recommend.view

import android.view.animation.Interpolator
import kotlin.math.pow

class ElasticInterpolator(val period: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val powOf2 = 2.0.pow((-10 * input).toDouble())
        val sin = kotlin.math.sin(2 * Math.PI * (input - period / 4) / period)
        return (powOf2 * sin + 1).toFloat()
    }

}
