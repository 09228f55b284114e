/*
 * Masks an image view's drawn content to a rounded rectangle or a circle, chosen by the shape_mode
 * attribute. onLayout builds the mask shape from roundRadius and the view size. onDraw paints that
 * shape over the image with a DST_IN paint, which keeps image pixels only where the shape covers
 * them. Other mode values draw the image unmasked.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;

import com.garvolia.common.android.R;

import java.util.Arrays;

public class ShapedImageView extends VDraweeView {

    /**
     * Compared against shape_mode as read from attributes; the default 0 means no mask.
     */
    private static final int SHAPE_MODE_ROUND_RECT = 1;
    private static final int SHAPE_MODE_CIRCLE = 2;

    private int shapeMode = 0;
    private float roundRadius = 0f;

    private Paint paint;
    private Shape shape;

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A hardware layer gives the view its own buffer, so DST_IN clears pixels only within
            // this view's drawing.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            shapeMode = typedArray.getInt(R.styleable.ShapedImageView_shape_mode, 0);
            roundRadius = typedArray.getDimension(R.styleable.ShapedImageView_round_radius, 0f);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
        // DST_IN keeps destination pixels where the source is opaque. Black matters only for its
        // full alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (shapeMode == SHAPE_MODE_ROUND_RECT) {
                // keeps the radius read from the attributes
            } else if (shapeMode == SHAPE_MODE_CIRCLE) {
                // The circle radius is half the shorter side, for example 200 × 120 gives 60.
                roundRadius = Math.min(getWidth(), getHeight()) / 2f;
            }

            // Radii are fixed when the shape is first built, except in circle mode, where each
            // changed layout rebuilds the shape so the radius follows the new size.
            if (shape == null || shapeMode == SHAPE_MODE_CIRCLE) {
                float[] radii = new float[8];
                Arrays.fill(radii, roundRadius);
                shape = new RoundRectShape(radii, null, null);
            }
            // Bounds are refreshed on every changed layout, even when the shape object is reused.
            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);
        if (shapeMode == SHAPE_MODE_CIRCLE || shapeMode == SHAPE_MODE_ROUND_RECT) {
            // The shape stays null until the first changed layout, so nothing is masked before
            // then.
            if (shape != null) {
                shape.draw(canvas, paint);
            }
        }

        canvas.restoreToCount(saveCount);
    }
}
