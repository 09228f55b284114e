/*
 * An AppCompatCheckBox that adds no behaviour; each of its three constructors passes its arguments
 * straight to the matching superclass constructor.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class VCheckBox extends AppCompatCheckBox {

    public VCheckBox(Context context) {
        super(context);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
