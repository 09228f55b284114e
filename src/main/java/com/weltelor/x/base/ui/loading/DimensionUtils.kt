package com.weltelor.x.base.ui.loading

import android.content.Context
import android.util.TypedValue

/** Converts dimensions with the display metrics of a given context. */
object DimensionUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
