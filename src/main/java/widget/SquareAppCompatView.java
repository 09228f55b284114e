/*
 * An AppCompatImageView measured as a square: MeasureUtils.resolveMeasureSpec combines both
 * incoming specs into one. That one spec is then passed as both the width and the height.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareAppCompatView extends AppCompatImageView {
	public SquareAppCompatView(Context context) {
		super(context);
	}

	public SquareAppCompatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareAppCompatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int spec = MeasureUtils.resolveMeasureSpec(widthMeasureSpec, heightMeasureSpec);

		super.onMeasure(spec, spec);
	}

}
