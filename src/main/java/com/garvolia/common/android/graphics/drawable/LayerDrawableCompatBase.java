/*
 * Before API 23, inflates a layer-list drawable and then parses the same XML resource again to
 * read each item's width, height, gravity and edge offsets into ChildInfo records. Whenever the
 * bounds change, each layer is sized and placed by gravity inside the bounds shrunk by its
 * offsets. inflateChildren must run before any bounds are set, since layoutChildren reads
 * childInfos by layer index; inflate keeps that order.
 */
package com.garvolia.common.android.graphics.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.garvolia.common.android.AppResources;

@SuppressLint("RestrictedApi")
final class LayerDrawableCompatBase extends LayerDrawableCompat {
  /**
   * One entry per layer, in the order of the item elements in the XML.
   */
  private ChildInfo[] childInfos;

  private LayerDrawableCompatBase(LayerDrawable wrapped) {
    super(wrapped);
  }

  static LayerDrawableCompatBase inflate(Resources res, int resId) {
    LayerDrawableCompatBase layerDrawableCompat =
        new LayerDrawableCompatBase((LayerDrawable) res.getDrawable(resId));
    TypedValue value = new TypedValue();
    // With density 0, this puts the resource's file path in value.string along with its asset
    // cookie, and both are used to open the raw XML.
    res.getValueForDensity(resId, 0, value, false);
    try {
      XmlResourceParser parser = res.getAssets()
          .openXmlResourceParser(value.assetCookie, value.string.toString());

      try {
        layerDrawableCompat.inflateChildren(res, parser, Xml.asAttributeSet(parser),
            layerDrawableCompat.getLayerCount());
      } finally {
        parser.close();
      }
    } catch (IOException | XmlPullParserException e) {
      throw new IllegalArgumentException("Failed to inflate layer states", e);
    }

    return layerDrawableCompat;
  }


  /**
   * super runs first so the wrapped layer list sets its own layer bounds, which layoutChildren
   * then replaces.
   */
  @Override protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    layoutChildren(bounds);
  }


  /** Reused while computing each child's bounds */
  private Rect tmpRect = new Rect();
  /**
   * Holds the bounds shrunk by the item's offsets, and is reused like tmpRect.
   */
  private Rect insetRect = new Rect();
  private void layoutChildren(Rect bounds) {
    final Rect tmpRect = this.tmpRect;
    final int nLayers = getLayerCount();
    for (int i = 0; i < nLayers; i++) {
      final Drawable drawable = getLayer(i);
      final ChildInfo childInfo = childInfos[i];
      if (drawable != null) {
        int top = childInfo.top;
        int bottom = childInfo.bottom;
        int left = childInfo.left;
        int right = childInfo.right;
        final int intrinsicW = drawable.getIntrinsicWidth();
        final int intrinsicH = drawable.getIntrinsicHeight();
        int gravity = resolveGravity(childInfo.gravity, childInfo.width, childInfo.height,
                intrinsicW, intrinsicH);

        final Rect inset = insetRect;
        inset.set(bounds.left + left, bounds.top + top,
                bounds.right - right, bounds.bottom - bottom);

        // A width or height of -1 means the XML gave none, so the drawable's intrinsic size is
        // used.
        int w = childInfo.width < 0 ? intrinsicW : childInfo.width;
        int h = childInfo.height < 0 ? intrinsicH : childInfo.height;
        // The layer keeps its given or intrinsic size and is placed by gravity inside the inset rect.
        // Example: bounds 0..100, left and right 10, width 20 and CENTER give an inset of 10..90
        // and a layer at 40..60.
        Gravity.apply(gravity, w, h, inset, tmpRect);
        drawable.setBounds(tmpRect);

      }
    }
  }

  /**
   * An axis with no gravity gets FILL when no size was given, and otherwise START horizontally or
   * TOP vertically. A layer with neither a given nor an intrinsic size also fills that axis. For
   * example, NO_GRAVITY with width 20 and height -1 gives START and FILL_VERTICAL, which is 20 px
   * wide at the left and full height.
   */
  private static int resolveGravity(int gravity, int width, int height, int intrinsicWidth, int intrinsicHeight) {
    if (!Gravity.isHorizontal(gravity)) {
      if (width < 0) {
        gravity |= Gravity.FILL_HORIZONTAL;
      } else {
        gravity |= Gravity.START;
      }
    }
    if (!Gravity.isVertical(gravity)) {
      if (height < 0) {
        gravity |= Gravity.FILL_VERTICAL;
      } else {
        gravity |= Gravity.TOP;
      }
    }
    if (width < 0 && intrinsicWidth < 0) {
      gravity |= Gravity.FILL_HORIZONTAL;
    }
    if (height < 0 && intrinsicHeight < 0) {
      gravity |= Gravity.FILL_VERTICAL;
    }
    return gravity;
  }


  void inflateChildren(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                       int nLayers) throws XmlPullParserException, IOException {
    childInfos = new ChildInfo[nLayers];

    // A fresh parser is at depth 0, so the root element sits at depth 1 and its items at depth 2.
    // The loop ends at the root's end tag or at the document end, and deeper elements are skipped.
    final int innerDepth = parser.getDepth() + 2;
    int type;
    int childIndex = 0;
    while (((type = parser.next()) != XmlPullParser.END_DOCUMENT)
            && ((type != XmlPullParser.END_TAG || parser.getDepth() >= innerDepth))) {
      if (type != XmlPullParser.START_TAG || parser.getDepth() > innerDepth
              || !parser.getName().equals("item")) {
        continue;
      }
      final ChildInfo childInfo = new ChildInfo();

      // Only the item attributes that are set get visited; any others keep the ChildInfo defaults.
      final TypedArray a = r.obtainAttributes(attrs, AppResources.ColorFilterStyleable.LayerDrawableV19Item);
      int attrCount = a.getIndexCount();
      for (int i = 0; i < attrCount; i++) {
        final int attr = a.getIndex(i);
        if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_width) {
          // Sizes use getDimensionPixelSize, which rounds, while offsets use
          // getDimensionPixelOffset, which truncates.
          childInfo.width = a.getDimensionPixelSize(attr, 0);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_height) {
          childInfo.height = a.getDimensionPixelSize(attr, 0);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_gravity) {
          childInfo.gravity = a.getInt(attr, Gravity.NO_GRAVITY);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_left) {
          childInfo.left = a.getDimensionPixelOffset(attr, 0);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_top) {
          childInfo.top = a.getDimensionPixelOffset(attr, 0);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_right) {
          childInfo.right = a.getDimensionPixelOffset(attr, 0);
        } else if (attr == AppResources.ColorFilterStyleable.LayerDrawableV19Item_bottom) {
          childInfo.bottom = a.getDimensionPixelOffset(attr, 0);
        }

      }
      // A TypedArray must be recycled after use.
      a.recycle();
      // The count of item elements must match the layer count that sized childInfos.
      childInfos[childIndex++] = childInfo;
    }
  }

  /**
   * Layout values of one item: offsets default to 0, gravity to NO_GRAVITY, and width and height
   * to -1 for unset.
   */
  private static class ChildInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int gravity;
    int width = -1, height = -1;
  }
}
