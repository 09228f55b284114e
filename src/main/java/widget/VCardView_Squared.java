/*
 * A CardView that measures both of its sides under a single resolved measure spec.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class VCardView_Squared extends CardView {
    public VCardView_Squared(Context context) {
        super(context);
    }

    public VCardView_Squared(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCardView_Squared(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are replaced by the one value MeasureUtils derives from the pair, so the
        // superclass measures width and height under identical constraints.
        widthMeasureSpec = heightMeasureSpec = MeasureUtils.resolveMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
