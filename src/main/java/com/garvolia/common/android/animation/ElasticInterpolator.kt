package com.garvolia.common.android.animation

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticInterpolator(private var period: Float = 0.4f) : Interpolator {

    // Damped sine wave that overshoots and settles at 1
    override fun getInterpolation(input: Float): Float {
        return (2.0.pow(-10.0 * input) * sin((input - period / 4) * (2 * Math.PI) / period) + 1).toFloat()
    }
}
