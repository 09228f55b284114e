/*
 * Wraps a LayerDrawable loaded from a resource and exposes its layers by index. Below API 23,
 * create returns LayerDrawableCompatBase, which reads item size and gravity from the XML and lays
 * the layers out itself; otherwise it returns LayerDrawableCompatApi23.
 */
package com.garvolia.common.android.graphics.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

@SuppressLint("RestrictedApi")
public abstract class LayerDrawableCompat extends androidx.appcompat.graphics.drawable.DrawableWrapper {


  LayerDrawableCompat(LayerDrawable wrapped) {
    super(wrapped);
  }

  public static LayerDrawableCompat create(Resources res, int resId) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return LayerDrawableCompatBase.inflate(res, resId);
    } else {
      return new LayerDrawableCompatApi23((LayerDrawable) res.getDrawable(resId));
    }
  }

  private LayerDrawable getLayerDrawable() {
    // Both subclasses wrap a LayerDrawable, which this cast relies on.
    return (LayerDrawable) getWrappedDrawable();
  }

  public Drawable getLayer(int index) {
    return getLayerDrawable().getDrawable(index);
  }

  public int getLayerCount() {
    return getLayerDrawable().getNumberOfLayers();
  }
}
