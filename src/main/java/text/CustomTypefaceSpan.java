/*
 * Applies a fixed typeface, and optionally a colour, to spanned text when both drawing and
 * measuring, so measured widths match what is drawn.
 */
package text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final int color;

    public CustomTypefaceSpan(String family, Typeface type) {
        this(family, type, 0);
    }

    public CustomTypefaceSpan(String family, Typeface type, int color) {
        super(family);
        this.typeface = type;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceStyle(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint);
    }

    private void applyTypefaceStyle(Paint ds) {
        Typeface oldStyle = ds.getTypeface();
        // Holds style bits the old typeface had that the new one lacks; old BOLD|ITALIC with new
        // BOLD leaves ITALIC, which is imitated by skewing.
        int fake = (oldStyle == null ? 0 : oldStyle.getStyle()) & ~typeface.getStyle();

        if ((fake & Typeface.BOLD) != 0)
            ds.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0)
            ds.setTextSkewX(-0.25f);

        ds.setTypeface(typeface);
        // A colour of 0, the two-argument constructor's default, leaves the paint colour
        // unchanged.
        if (color != 0) ds.setColor(this.color);
    }

}
