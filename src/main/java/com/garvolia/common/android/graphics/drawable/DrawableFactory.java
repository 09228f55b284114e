/*
 * Static helpers that build solid rounded drawables, a Fresco scale type that pins an image to the
 * right edge, and black gradients whose alpha stays flat and then ramps.
 */
package com.garvolia.common.android.graphics.drawable;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class DrawableFactory {
  public static Drawable createRoundedDrawable(int color, float radius) {
    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setCornerRadius(radius);
    paintDrawable.getPaint().setColor(color);
    return paintDrawable;
  }

  /**
   * radii follows PaintDrawable.setCornerRadii: eight values, an x and a y radius for each corner.
   */
  public static Drawable createRoundedDrawableWithRadii(int color, float[] radii) {
    PaintDrawable paintDrawable = new PaintDrawable();
    paintDrawable.setCornerRadii(radii);
    paintDrawable.getPaint().setColor(color);
    return paintDrawable;
  }

  /**
   * Places the child at its own size against the parent's right edge, centered vertically,
   * rounding by adding 0.5 before truncating. For example, a 100 by 100 parent at the origin puts
   * a 40 by 50 child at x 60, y 25.
   */
  public static ScalingUtils.ScaleType RIGHT_CENTER = new ScalingUtils.ScaleType() {
    @Override public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth,
         int childHeight, float focusX, float focusY) {
      outTransform.setTranslate((int) (+0.5f + parentRect.left + parentRect.width() - childWidth),
          (int) (+0.5f + parentRect.top + (parentRect.height() - childHeight) * 0.5f));
      return outTransform;
    }
  };

  /**
   * Builds nFlat stops at alpha startAlpha, then 1000 stops ramping linearly from startAlpha to
   * endAlpha, both fractions of 255. flatFraction = 0.5 gives 500 flat stops out of 1500, so the
   * flat part covers the first third. flatFraction must not be negative.
   */
  public static Drawable createGradientDrawable(double flatFraction, double startAlpha, double endAlpha, GradientDrawable.Orientation orientation) {
    int nFlat = (int) Math.floor(1000*flatFraction);
    int nColors = nFlat+1000;
    int[] colors = new int[nColors];
    for (int i=0; i < nFlat; i++) {
      colors[i] = Color.argb((int) (255 * startAlpha), 0, 0, 0);
    }
    for (int i=0; i < 1000; i++) {
      // step over denom runs exactly from 0 to 1, so the first ramp stop is startAlpha and the
      // last is endAlpha.
      double step = Math.pow((i), 1.0);
      double denom = Math.pow(999, 1.0);
      double alphaRatio = startAlpha + (endAlpha-startAlpha) * step / denom;
      // Alpha is truncated, so 0.5 gives 127.
      colors[i + nFlat] = Color.argb((int) (255 * alphaRatio), 0, 0, 0);
    }
    return new GradientDrawable(orientation, colors);
  }
}
