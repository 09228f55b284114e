/*
 * A CompoundButton whose three constructors all pass their context, attributes and style to one
 * shared initializer, using null attributes and style 0 when the caller gives none. The
 * initializer applies TypefaceUtils text attributes first, then TextViewDrawableHelper's left
 * drawable.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class VButton extends CompoundButton {
	public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	public VButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public VButton(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypefaceUtils.applyTextAttributes(this, context, attrs, defStyleAttr);
		TextViewDrawableHelper.applyLeftDrawable(this, context, attrs, defStyleAttr);
	}

	@Override
	public void setTextAppearance(final Context context, final int resId) {
		// The superclass call is handed to TypefaceUtils as a callback rather than made directly,
		// so that helper controls when it runs.
		TypefaceUtils.applyTextAppearance(this, () -> super.setTextAppearance(context, resId));
	}
}
