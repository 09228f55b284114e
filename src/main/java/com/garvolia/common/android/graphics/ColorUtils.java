/*
 * Color helpers that blend two colors and format a color as hex.
 */
package com.garvolia.common.android.graphics;

import android.graphics.Color;

public class ColorUtils extends Color {
  /**
   * ratio weights c1; for example, reds of 200 and 0 at 0.25 give 50. Alpha is dropped.
   */
  public static int blend(int c1, int c2, float ratio) {
    final float inverseRatio = 1 - ratio;
    final float r = red(c1) * ratio + red(c2) * inverseRatio;
    final float g = green(c1) * ratio + green(c2) * inverseRatio;
    final float b = blue(c1) * ratio + blue(c2) * inverseRatio;
    return rgb((int) r, (int) g, (int) b);
  }

  /**
   * Drops alpha and left-pads the digits, so 0x1F gives #00001f.
   */
  public static String toRgbHex(int color) {
    String s = Integer.toHexString(color);
    if (s.length() > 6) {
      s = s.substring(s.length() - 6, s.length());
    }
    s = "000000".substring(0, 6 - s.length()) + s;
    return "#" + s;
  }
}
