/*
 * Button that attaches a ColorFilterEffect during construction and asks it to refresh its color
 * filter whenever the drawable state changes.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

public class FramedButton extends VButton {
    private ColorFilterEffect helper;

    public FramedButton(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public FramedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public FramedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // helper stays null until initAttributes runs after the super constructor returns, so any
        // state change reported before that is skipped.
        if (helper != null) {
            helper.updateColorFilter();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        helper = new ColorFilterEffect(this);
        helper.initFromAttributes(context, attrs, defStyle);
    }
}
