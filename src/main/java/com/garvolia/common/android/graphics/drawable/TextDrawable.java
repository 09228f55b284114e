/*
 * Draws a text string centered in its bounds, optionally over a background shape filled in
 * shapeColor. One Paint serves both: setPaintColor switches its color for the shape, and the text
 * color is restored before the text is drawn. Each color's alpha is scaled by the drawable's
 * alpha. The intrinsic size is a square whose side is size.
 */
package com.garvolia.common.android.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.ui.viewutil.DisplayUtil;

public class TextDrawable extends Drawable {
  /**
   * The switch in draw matches these values as literals; SHAPE_NONE and SHAPE_SQUARE draw no
   * background.
   */
  public static int SHAPE_NONE = 0;
  public static int SHAPE_SQUARE = 1;
  public static int SHAPE_CIRCLE = 2;
  public static int SHAPE_ROUND_RECT = 3;
  public static int SHAPE_LEFT_HALF = 4;
  public static int SHAPE_RIGHT_HALF = 5;
  public static int SHAPE_ROUNDED_SQUARE = 6;
  private final Paint paint;
  private final String text;
  private final int textColor;
  private final int textSize;
  private final int size;
  private boolean hasShape = false;
  private int shape;
  private int shapeColor;
  private int alpha = 255;

  public TextDrawable(String text, int size, int textSize, Typeface typeface, int textColor,
      int shape, int shapeColor) {
    this.text = text;
    this.textSize = textSize;
    this.textColor = textColor;
    this.size = size;
    paint = new Paint();
    paint.setColor(textColor);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(typeface);
    paint.setTextAlign(Paint.Align.CENTER);
    // Set by each constructor, with the five-argument one passing shape 0, so the shape switch
    // always runs.
    this.hasShape = true;
    this.shape = shape;
    this.shapeColor = shapeColor;
  }

  public TextDrawable(String text, int size, int textSize, Typeface typeface, int textColor) {
    this(text, size, textSize, typeface, textColor, 0, 0);
  }

  @Override public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int saveCount = canvas.save();
    canvas.translate(bounds.left, bounds.top);
    int w = bounds.width();
    int h = bounds.height();
    // A negative text size means half of the smaller side
    int usedTextSize = textSize >= 0 ? textSize : Math.min(w, h) / 2;
    paint.setTextSize(usedTextSize);
    if (hasShape) {
      switch (shape) {
        case 6:
          setPaintColor(shapeColor);
          RectF rect = new RectF(0, 0, w, h);
          // A corner radius of h/2 gives fully rounded short ends when w is at least h.
          canvas.drawRoundRect(rect, h / 2, h / 2, paint);
          break;
        case 5:
          setPaintColor(shapeColor);
          // A rectangle over the left half plus a 180 degree arc starting at 270 degrees (the top)
          // across the right side fills a shape that is flat on the left and rounded on the right.
          rect = new RectF(0, 0, w / 2, h);
          canvas.drawRect(rect, paint);
          rect = new RectF(0, 0, w, h);
          canvas.drawArc(rect, 270, 180, true, paint);
          break;
        case 4:
          setPaintColor(shapeColor);
          // The mirror of case 5: rounded on the left and flat on the right.
          rect = new RectF(w / 2, 0, w, h);
          canvas.drawRect(rect, paint);
          rect = new RectF(0, 0, w, h);
          canvas.drawArc(rect, 90, 180, true, paint);
          break;
        case 3:
          setPaintColor(shapeColor);
          rect = new RectF(0, 0, w, h);
          canvas.drawRoundRect(rect, DisplayUtil.dpToPx(2.0F), DisplayUtil.dpToPx(2.0F), paint);
          break;
        case 2:
          setPaintColor(shapeColor);
          // With a radius of min(w, h)/2, the circle stays within the shorter side when the bounds
          // are not square.
          canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
          break;
        default:
        case 1:
          break;
      }
      setPaintColor(textColor);
    }
    // Putting the baseline at h/2 minus the mean of descent and ascent centers the glyphs
    // vertically; for example, h 100 with ascent -20 and descent 5 gives a baseline at 57.5.
    canvas.drawText(text, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    canvas.restoreToCount(saveCount);
  }

  /**
   * Scales the text color's alpha, so 255 with alpha 128 gives 128; shape colors get the same
   * scaling when they are drawn.
   */
  @Override public void setAlpha(int alpha) {
    this.alpha = alpha;
    paint.setAlpha(Color.alpha(textColor) * alpha / 255);
  }

  private void setPaintColor(int color) {
    paint.setColor(color);
    paint.setAlpha(Color.alpha(color) * alpha / 255);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override public int getIntrinsicWidth() {
    return size;
  }

  @Override public int getIntrinsicHeight() {
    return size;
  }

  /**
   * Sums each character's width rounded up, so widths of 3.2 and 4.0 give 8. Null or empty input
   * gives 0.
   */
  public static int measureText(Paint paint, String string) {
    if (string != null && string.length() > 0) {
      int count = string.length();
      float[] widths = new float[count];
      paint.getTextWidths(string, widths);
      int totalWidth = 0;
      for (int i = 0; i < count; i++) {
        totalWidth += (int) Math.ceil(widths[i]);
      }
      return totalWidth;
    }
    return 0;
  }
}
