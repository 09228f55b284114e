/*
 * Draws one dot per adapter page of an attached ViewPager, centred in the view, and fills the dot
 * at currentItem. setViewPager makes this view the pager's page-change listener and reads its
 * current page; after that, onPageSelected keeps currentItem in step and redraws. The page count
 * is read from the adapter on every measure and draw, so with no pager or no adapter the view
 * draws nothing.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot filled.
 */
public class VPagerCircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentItem;
    private final float radius;
    private final float gap;

    public VPagerCircleIndicator(Context context) {
        this(context, null);
    }

    public VPagerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPagerCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dots have a 3 dp radius with 8 dp gaps between them; at density 2 that is 6 px and 16
        // px.
        radius = context.getResources().getDisplayMetrics().density * 3;
        gap = context.getResources().getDisplayMetrics().density * 8;
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xFF9E9E9E);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(0x409E9E9E);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it stops moving this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentItem = pager.getCurrentItem();
        }
        // The width depends on the page count, so a new pager needs a new measure, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Set here as well, so the dot moves even with no pager attached; a pager that changes
        // page also reports it through onPageSelected.
        currentItem = item;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Three pages at 6 px radius and 16 px gap with no padding give 3·12 + 2·16 = 68; the +1
        // covers what the int cast drops, giving 69.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        // resolveSize keeps the wanted size within an AT_MOST limit and takes an EXACTLY size as
        // given.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the row: in a 100 px wide view the 68 px row puts dot centres at 22, 50 and 78.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0..count-1 leaves every dot unfilled.
            canvas.drawCircle(x, y, radius, i == currentItem ? selectedPaint : unselectedPaint);
            x += 2 * radius + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
