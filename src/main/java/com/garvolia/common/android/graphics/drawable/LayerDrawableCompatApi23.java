package com.garvolia.common.android.graphics.drawable;

import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.annotation.am;

/**
 * Adds nothing over the base class; create uses it from M upward.
 */
@am(b = Build.VERSION_CODES.M)
public class LayerDrawableCompatApi23 extends LayerDrawableCompat {
  public LayerDrawableCompatApi23(LayerDrawable wrapped) {
    super(wrapped);
  }
}
