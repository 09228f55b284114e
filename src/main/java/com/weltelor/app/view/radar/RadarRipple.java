/*
 * Image view that draws expanding, fading rings around its center, one ring per recorded start
 * time. start() records a timestamp and runs an infinite ValueAnimator whose animated value is not
 * read; each frame it only calls invalidate(), and onDraw sizes and fades every ring from the time
 * since its start. Once no ring is younger than DURATION, onDraw cancels and drops the animator,
 * so the next start() builds a new one.
 */
package com.weltelor.app.view.radar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.weltelor.app.R;

import java.util.ArrayList;

import app.ui.viewutil.DisplayUtil;

public class RadarRipple extends AppCompatImageView {

    /**
     * Lifetime of one ring in milliseconds, also the frame animator's cycle length.
     */
    static final long DURATION = 1500;
    private static final int FILL_ALPHA = 25;
    private static final int STROKE_ALPHA = 166;

    private Paint fillPaint;
    private Paint strokePaint;

    private ValueAnimator animator;

    /**
     * Ring start times in uptime milliseconds, appended in increasing order; onDraw skips entries
     * older than DURATION.
     */
    private ArrayList<Long> timestamps = new ArrayList<>();
    private Interpolator interpolator;

    private float centerX;
    private float centerY;
    private float innerDiameter;

    public RadarRipple(Context context) {
        super(context);
    }

    public RadarRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int color = getResources().getColor(R.color.colorAccent);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);
        fillPaint.setColor(color);
        fillPaint.setAlpha(FILL_ALPHA);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(false);
        strokePaint.setStrokeWidth(DisplayUtil.dpToPx(1f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setAlpha(STROKE_ALPHA);

        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void start() {
        // A start within 100 ms of the previous one is ignored, so a click and an animator repeat
        // landing together add only one ring.
        if (timestamps.size() != 0 &&
                SystemClock.uptimeMillis() - timestamps.get(timestamps.size() - 1) <= 100) {
            return;
        }
        timestamps.add(SystemClock.uptimeMillis());
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(DURATION);
            animator.setInterpolator(interpolator);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> RadarRipple.this.onAnimationUpdate(animation));
        }
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        if (timestamps.size() == 0) {
            animator.cancel();
            animator = null;
        } else {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rings start at 85% of the radar image size dimension, which is read here rather than
        // taken from the view's own size.
        innerDiameter = getContext().getResources().getDimensionPixelSize(R.dimen.radar_image_size) * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean needInvalidate = false;
        for (long timestamp : timestamps) {
            if (SystemClock.uptimeMillis() - timestamp < DURATION) {
                // The shared paints are reset for every ring because the fade below lowers their
                // alpha for older rings.
                fillPaint.setAlpha(FILL_ALPHA);
                strokePaint.setAlpha(STROKE_ALPHA);
                needInvalidate = true;
                float progress = 1.0f * (SystemClock.uptimeMillis() - timestamp) / DURATION;
                float ratio = interpolator.getInterpolation(progress);
                if (centerX == 0) {
                    centerX = getMeasuredWidth() / 2;
                    centerY = getMeasuredHeight() / 2;
                }
                if (progress > 0.8f) {
                    // Over the last fifth of the lifetime alpha falls linearly to zero: at
                    // progress 0.9 the factor is 1 - 0.1 * 5 = 0.5, giving fill 12 and stroke 83.
                    fillPaint.setAlpha((int)(FILL_ALPHA * (1 - (progress - 0.8) * 5)));
                    strokePaint.setAlpha((int)(STROKE_ALPHA * (1 - (progress - 0.8) * 5)));
                }
                // The diameter eases from innerDiameter to 95% of the measured width, and half of
                // it is the radius.
                float radius = (innerDiameter + (0.95f * getMeasuredWidth() - innerDiameter) * ratio) / 2;
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
                canvas.drawCircle(centerX, centerY, radius, strokePaint);
            }
        }
        if (!needInvalidate) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }
}
