/*
 * A float object that draws a bitmap, taken from a drawable resource, at the position it is given.
 */
package com.weltelor.x.main.recommends.recommend.view.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class BitmapFloatObject extends FloatObject {

    Bitmap bitmap;
    Context context;

    public BitmapFloatObject(Context context, float originX, float originY, int interestRes) {
        super(originX, originY);
        this.context = context;
        setColor(Color.WHITE);
        // The resource must be a BitmapDrawable, or the cast throws ClassCastException.
        bitmap = ((BitmapDrawable) context.getResources().getDrawable(interestRes)).getBitmap();
    }

    @Override
    public void drawObject(Canvas c, float x, float y, Paint paint) {
        // x and y place the bitmap's top-left corner.
        c.drawBitmap(bitmap, x, y, paint);
    }
}
