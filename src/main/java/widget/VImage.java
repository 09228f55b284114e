/*
 * An AppCompatImageView under the library's own name, adding nothing of its own; each constructor
 * passes straight to the matching superclass constructor.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The library's ImageView (vector drawables and tint through AppCompat).
 */
public class VImage extends AppCompatImageView {
    public VImage(Context context) {
        super(context);
    }

    public VImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
