/*
 * Blends two ARGB colors channel by channel for a fraction, working through #AARRGGBB strings.
 * interpolateColor formats both ints as hex, interpolateHexColor parses and mixes each channel,
 * and toTwoDigitHex rebuilds the string that Color.parseColor turns back into an int.
 */
package com.weltelor.app.utils

import android.graphics.Color

object ColorUtils {
    fun interpolateColor(startColor: Int, endColor: Int, fraction: Float): Int {
        // 补齐为 8 位十六进制（AARRGGBB），避免低透明度颜色解析失败
        return Color.parseColor(
            interpolateHexColor(
                "#" + Integer.toHexString(startColor).padStart(8, '0'),
                "#" + Integer.toHexString(endColor).padStart(8, '0'),
                fraction
            )
        )
    }

    fun interpolateHexColor(startColor: String, endColor: String, fraction: Float): String {
        // Expects exactly the #AARRGGBB form. Each substring pair is one channel, and substring(7)
        // takes the blue pair to the end.
        val startAlpha = startColor.substring(1, 3).toInt(16)
        val startRed = startColor.substring(3, 5).toInt(16)
        val startGreen = startColor.substring(5, 7).toInt(16)
        val startBlue = startColor.substring(7).toInt(16)
        val endAlpha = endColor.substring(1, 3).toInt(16)
        val endRed = endColor.substring(3, 5).toInt(16)
        val endGreen = endColor.substring(5, 7).toInt(16)
        val endBlue = endColor.substring(7).toInt(16)
        // Each channel moves linearly and is truncated toward zero. For example, red going from
        // 0x00 to 0xff at fraction 0.5 gives 127.5, which is stored as 127 and written 7f.
        val currentAlpha = (startAlpha + (endAlpha - startAlpha) * fraction).toInt()
        val currentRed = (startRed + (endRed - startRed) * fraction).toInt()
        val currentGreen = (startGreen + (endGreen - startGreen) * fraction).toInt()
        val currentBlue = (startBlue + (endBlue - startBlue) * fraction).toInt()
        val sb = StringBuilder()
        sb.append("#")
        sb.append(toTwoDigitHex(currentAlpha))
        sb.append(toTwoDigitHex(currentRed))
        sb.append(toTwoDigitHex(currentGreen))
        sb.append(toTwoDigitHex(currentBlue))
        return sb.toString()
    }

    fun toTwoDigitHex(value: Int): String {
        var hexColor: String = Integer.toHexString(value)
        // Pads a single digit, so 5 becomes 05; a value above 0xff comes back longer than two
        // digits.
        if (hexColor.length == 1) {
            hexColor = "0$hexColor"
        }
        return hexColor
    }
}
