/*
 * Loads Roboto typefaces from assets, caches them by index, and applies them to text views.
 * REGULAR, MEDIUM and CONDENSED are positions in FONT_ASSETS and typefaceCache, so the typeface
 * attribute value picks both the font file and the cache slot. Each Typeface is created on first
 * request through the application's assets and reused afterwards.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import com.garvolia.common.android.AppResources;
import com.garvolia.common.android.animation.BaseApplication;

public class TypefaceUtils {

    final public static int REGULAR = 0;
    final public static int MEDIUM = 1;
    final public static int CONDENSED = 2;
    final public static String SANS_SERIF_FAMILY = "sans-serif";

    public static final String[] FONT_ASSETS = new String[] { "fonts/Roboto-Regular.ttf", "fonts/Roboto-Medium.ttf", "fonts/RobotoCondensed-Regular.ttf" };
    public static final Typeface[] typefaceCache = new Typeface[FONT_ASSETS.length];

    /**
     * Apply typeface attribute to textView.
     */
    public static void applyTextAttributes(TextView textView, Context context, AttributeSet attrs, int defStyle) {
        if (!textView.isInEditMode()) {
            // Without attrs the font is CONDENSED; with attrs but no typeface attribute, it falls
            // back to REGULAR. Edit mode skips all of this.
            int typeface = CONDENSED;
            if (attrs!= null) {
                TypedArray a = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.VText, defStyle, 0);
                typeface = a.getInt(AppResources.ColorFilterStyleable.VText_typeface, REGULAR);
                a.recycle();
            }

            textView.setTypeface(getTypeface(typeface));
            // OR-ing keeps the existing paint flags and only adds subpixel text positioning.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG) ;
        }
    }

    public static Typeface getTypeface(int index) {
        // The index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        if (typefaceCache[index] == null) {
            typefaceCache[index] = Typeface.createFromAsset(BaseApplication.instance.getAssets(), FONT_ASSETS[index]);
        }
        return typefaceCache[index];
    }

    /**
     * Applies the text appearance while keeping the current typeface. The views that override
     * setTextAppearance pass their super call as applyAppearance, so it does not come back to them.
     */
    public static void applyTextAppearance(TextView textView, Runnable applyAppearance) {
        Typeface originalTypeface = textView.getTypeface();
        applyAppearance.run();
        textView.setTypeface(originalTypeface);
    }
}
