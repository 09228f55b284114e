package com.garvolia.common.android.util2

/**
 * The app's strings by resource id, read through TextHelper's application context.
 */
object Strings {
    @JvmStatic
    fun getString(resId: Int): String = TextHelper.getString2(resId)

    @JvmStatic
    fun getFormattedString(resId: Int, vararg formatArgs: Any?): String =
        TextHelper.getFormattedString(resId, *formatArgs)
}

/** The string of resId, for code without a Context at hand. */
fun getString(resId: Int): String = TextHelper.getString2(resId)
