/*
 * From API 23 the layer list is wrapped as it is, with no layout of its own.
 */
package com.garvolia.common.android.graphics.drawable;

import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class LayerDrawableCompatApi23 extends LayerDrawableCompat {
  public LayerDrawableCompatApi23(LayerDrawable wrapped) {
    super(wrapped);
  }
}
