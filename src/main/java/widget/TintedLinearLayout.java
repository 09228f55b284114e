/*
 * A LinearLayout tinted by a ColorFilterEffect helper. The helper is notified of this view's
 * drawable state changes and of its children's.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TintedLinearLayout extends LinearLayout {

	/**
	 * Built by the field initializer, which runs after LinearLayout's constructor and before
	 * initFromAttributes.
	 */
	public final ColorFilterEffect tintHelper = new ColorFilterEffect(this);

	public TintedLinearLayout(Context context) {
		// The shorter constructors chain to the three-argument one, so the helper is configured in
		// one place.
		this(context, null);
	}

	public TintedLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tintHelper.initFromAttributes(context, attrs, defStyle);

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		tintHelper.updateState();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void childDrawableStateChanged(View child) {
		super.childDrawableStateChanged(child);
		// Children's state changes also reach the helper, so the tint can follow a child's state.
		tintHelper.onChildDrawableStateChanged();
	}

}
