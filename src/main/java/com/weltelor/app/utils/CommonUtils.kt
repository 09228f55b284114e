/*
 * Small top-level helpers: lambda calls that run only when every argument is non-null, pixel
 * conversions handed to DisplayUtil, a LayoutInflater and a screen height taken from the
 * application instance, and a share-code parser. The screen height getter keeps its value in a
 * public top-level variable. It queries the window manager on each read until a positive height
 * has been stored.
 */
package com.weltelor.app.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import app.ui.viewutil.DisplayUtil
import com.garvolia.common.android.animation.BaseApplication

/**
 * Passes both arguments to block as non-null values, or returns null if either is missing; because
 * R is bound to Any here, a null result always means a missing argument.
 */
fun <T1: Any, T2: Any, R: Any> ifAllNotNull(arg1: T1?, arg2: T2?, block: (T1, T2) -> R) : R? {
    if(arg1 == null || arg2 == null) return null

    return block(arg1, arg2)
}

/**
 * R has no Any bound in this and the larger overloads, so a block that returns null looks the same
 * as a missing argument.
 */
fun <T1, T2, T3, R> ifAllNotNull(arg1: T1?, arg2: T2?, arg3: T3?, block: (T1, T2, T3) -> R) : R? {
    if(arg1 == null || arg2 == null || arg3 == null) return null

    return block(arg1, arg2, arg3)
}

fun <T1, T2, T3, T4, R> ifAllNotNull(arg1: T1?, arg2: T2?, arg3: T3?, arg4: T4?, block: (T1, T2, T3, T4) -> R) : R? {
    if(arg1 == null || arg2 == null || arg3 == null || arg4 == null) return null

    return block(arg1, arg2, arg3, arg4)
}

fun <T1, T2, T3, T4, T5, R> ifAllNotNull(arg1: T1?, arg2: T2?, arg3: T3?, arg4: T4?, arg5: T5?, block: (T1, T2, T3, T4, T5) -> R) : R? {
    if(arg1 == null || arg2 == null || arg3 == null || arg4 == null || arg5 == null) return null

    return block(arg1, arg2, arg3, arg4, arg5)
}


fun Int.dpToPx(): Int = DisplayUtil.dpToPx(this.toFloat())
fun Int.spToPx(): Int = DisplayUtil.spToPx(this)
fun Float.dpToPx(): Int = DisplayUtil.dpToPx(this)

/**
 * Inflates with the application context rather than an activity, so views get the application's
 * theme.
 */
val inflater: LayoutInflater
    inline get() = LayoutInflater.from(BaseApplication.instance)

/**
 * Zero means not yet measured; since it is a public var, any caller can reset it to force a fresh
 * query.
 */
var cachedScreenHeight = 0
val screenHeight: Int
    inline get() {
        if (cachedScreenHeight > 0) return cachedScreenHeight

        val dm = DisplayMetrics()
        val wm = BaseApplication.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        // If heightPixels is 0 the cache stays empty, and the next read queries the display again.
        cachedScreenHeight = dm.heightPixels


        return cachedScreenHeight
    }

/**
 * 解析分享链接里面的参数。链接格式是
 * qs_channel:????##userid:xxx##encid:xxx##...
 * 现在只关注左边三个 qs_channel, userid, encid
 */
inline fun String.parseShareCode(): Triple<String, Long, String>? {
    // Reads only the first three ##-separated parts, in fixed order, and ignores the rest;
    // "qs_channel:abc##userid:42##encid:x9##more" gives Triple("abc", 42, "x9").
    val splitItem = split("##")
    if(splitItem.size < 3) return null

    // Each part must split into exactly two pieces, so a value that contains a colon leaves that
    // field empty.
    val chanelSplit = splitItem[0].split(":")
    val channel = if(chanelSplit.size == 2 && chanelSplit[0] == "qs_channel") chanelSplit[1]
            else ""
    val userIdSplit = splitItem[1].split(":")
    val userId = if(userIdSplit.size == 2 && userIdSplit[0] == "userid") {
        try {
            userIdSplit[1].toLong()
        } catch (e: Exception) {
            // A non-numeric user id becomes 0, which makes the whole result null below.
            0L
        }
    }
    else 0L

    val encIdSplit = splitItem[2].split(":")
    val encId = if(encIdSplit.size == 2 && encIdSplit[0] == "encid") encIdSplit[1]
    else ""

    // "userid:0", an empty channel or an empty encid all return null.
    return if(channel.isEmpty() || encId.isEmpty() || userId == 0L) null
    else Triple(channel, userId, encId)
}
