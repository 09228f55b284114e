/*
 * Passes animation progress through unchanged, so animated values move at a constant rate.
 */
package com.weltelor.x.login.user.verity.idcard.register

import android.animation.TimeInterpolator

object IdentityInterpolator : TimeInterpolator {

    override fun getInterpolation(input: Float): Float = input
}
