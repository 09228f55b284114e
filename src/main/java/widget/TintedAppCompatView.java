/*
 * An AppCompatImageView tinted through a ColorFilterEffect helper. Each constructor creates and
 * configures the helper from layout attributes, and every drawable state change is forwarded to
 * it.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TintedAppCompatView extends AppCompatImageView {

    /**
     * Assigned in every constructor after super returns.
     */
    private ColorFilterEffect tintHelper;

    public TintedAppCompatView(Context context) {
        super(context);
        initTintHelper(context, null, 0);
    }

    public TintedAppCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTintHelper(context, attrs, 0);
    }

    public TintedAppCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTintHelper(context, attrs, defStyleAttr);
    }

    private void initTintHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        tintHelper = new ColorFilterEffect(this);
        tintHelper.initFromAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called after super, so the helper sees the view's new drawable state.
        tintHelper.updateState();
    }

}
