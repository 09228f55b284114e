/*
 * Draws a checkable circle: the ring always, plus a filled disc with a two-stroke tick when
 * checked. State changes all go through setChecked(boolean, boolean), and the Checkable setChecked
 * and toggle both ask for animation. A newly checked circle scales from half size back to full
 * with a property animation, while unchecking or a non-animated change snaps the scale to 1.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round check mark: an empty ring when unchecked, a filled circle with a tick when checked,
 * popping in when the change is animated.
 */
public class VCheckCircle extends View implements Checkable {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public VCheckCircle(Context context) {
        this(context, null);
    }

    public VCheckCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCheckCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both stroke widths are 2 dp, so 4 px at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFF4F6D);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * With animate, a newly checked circle scales up from half size.
     */
    public void setChecked(boolean checked, boolean animate) {
        // Unchanged state returns early, so repeated calls neither restart the pop nor redraw.
        if (this.checked == checked) return;
        this.checked = checked;
        // Cancels a running pop first, so its scale animation cannot keep running over the snap to
        // full size below.
        animate().cancel();
        if (animate && checked) {
            setScaleX(0.5f);
            setScaleY(0.5f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets the radius by the full stroke width so the ring stays inside the view: a 48 px
        // square with 4 px strokes gives cx = cy = 24 and r = 20.
        float r = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (checked) {
            canvas.drawCircle(cx, cy, r, fillPaint);
            // With r = 20 the tick runs from (15, 24) down to (22, 31), then up to (33, 18).
            canvas.drawLine(cx - r * 0.45f, cy, cx - r * 0.1f, cy + r * 0.35f, tickPaint);
            canvas.drawLine(cx - r * 0.1f, cy + r * 0.35f, cx + r * 0.45f, cy - r * 0.3f, tickPaint);
        }
        // The ring is drawn after the fill so it covers the disc's edge.
        canvas.drawCircle(cx, cy, r, ringPaint);
    }
}
