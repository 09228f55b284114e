package com.weltelor.app.utils

import app.ui.viewutil.DisplayUtil

/** Density conversions on the app's display metrics. */
object DensityUtils {

    @JvmStatic
    fun dpToPx(dp: Int): Int = DisplayUtil.dpToPx(dp.toFloat())
}
