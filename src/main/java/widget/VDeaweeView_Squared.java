/*
 * A VDraweeView whose five constructors forward unchanged to the matching superclass ones,
 * including the GenericDraweeHierarchy and defStyleRes forms. Measuring uses one resolved spec for
 * both sides.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class VDeaweeView_Squared extends VDraweeView {
	public VDeaweeView_Squared(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public VDeaweeView_Squared(Context context) {
		super(context);
	}

	public VDeaweeView_Squared(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VDeaweeView_Squared(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VDeaweeView_Squared(Context context, AttributeSet attrs, int defStyleAttr,
	                           int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The single spec from MeasureUtils is given as both width and height, so the superclass
		// measures the view under the same constraint in each direction.
		widthMeasureSpec = heightMeasureSpec = MeasureUtils.resolveMeasureSpec(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
