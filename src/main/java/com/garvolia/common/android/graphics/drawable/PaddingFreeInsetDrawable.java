/*
 * An InsetDrawable that still draws its content inset but reports no padding, so a view using it
 * as a background does not take the insets as padding.
 */
package com.garvolia.common.android.graphics.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class PaddingFreeInsetDrawable extends InsetDrawable {
  public PaddingFreeInsetDrawable(Drawable drawable, int inset) {
    super(drawable, inset);
  }

  public PaddingFreeInsetDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight,
      int insetBottom) {
    super(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  @Override public boolean getPadding(Rect padding) {
    return false;
  }
}
