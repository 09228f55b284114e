/*
 * Gives a VText a left-to-right two-colour gradient background with rounded ends. The gradient is
 * set at construction only when the layout or style gave no background. setGradient replaces the
 * background with a new gradient of any two colours.
 */
package widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * A VText on a rounded left-to-right gradient (the brand colours) unless the layout gives it its
 * own background.
 */
public class GradientBgButton extends VText {
    public static final int START_COLOR = 0xFFFF7A59;
    public static final int END_COLOR = 0xFFFF4F6D;

    public GradientBgButton(Context context) {
        this(context, null);
    }

    public GradientBgButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor has already applied any background from XML or style, so null here
        // means none was given.
        if (getBackground() == null) {
            setGradient(START_COLOR, END_COLOR);
        }
    }

    public void setGradient(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setCornerRadius(1000f);
        setBackground(drawable);
    }
}
