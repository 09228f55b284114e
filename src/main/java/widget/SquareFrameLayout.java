/*
 * A FrameLayout forced square: the two incoming specs are reduced by
 * MeasureUtils.resolveMeasureSpec to one. That spec is then used for both dimensions.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
	public SquareFrameLayout(Context context) {
		super(context);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int spec = MeasureUtils.resolveMeasureSpec(widthMeasureSpec, heightMeasureSpec);

		super.onMeasure(spec, spec);
	}

}
