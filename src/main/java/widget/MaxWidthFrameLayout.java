/*
 * Caps the width offered to FrameLayout at maxWidth while keeping the parent's measure mode, so
 * children are measured against the smaller width.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxWidthFrameLayout extends FrameLayout {
	/**
	 * Large enough to leave the width uncapped for ordinary screens.
	 */
	private int maxWidth = 1000000;

	public MaxWidthFrameLayout(Context context) {
		super(context);
	}

	public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxWidthFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// For example, 1200 px offered with maxWidth 800 becomes 800 px in the same mode.
		widthSize = Math.min(widthSize, maxWidth);
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
	}
}
