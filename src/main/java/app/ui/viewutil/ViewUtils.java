package app.ui.viewutil;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.garvolia.common.android.animation.BaseApplication;

import rx.functions.Action1;

/**
 * Small view helpers: visibility, padding, compound drawables, click listeners, screen metrics.
 */
public class ViewUtils {
    /** Clicks closer together than this on one view are dropped by the throttled listener. */
    public static final long THROTTLE_MILLIS = 500;

    /** VISIBLE when visible, else GONE. */
    public static void setVisibleOrHidden(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** VISIBLE when visible, else INVISIBLE (the view keeps its space). */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The view stays clickable exactly while it is enabled; a null view is ignored. */
    public static void setEnabledAndClickable(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    /** Replaces the left compound drawable at its intrinsic size, keeping the other three. */
    public static void setLeftDrawable(TextView textView, Drawable left) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
    }

    public static void setPaddingTop(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Adds to the current padding on each side. */
    public static void addPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Gives the view focus unless it already has it. */
    public static void requestFocusIfNeeded(View view) {
        if (view != null && !view.hasFocus()) {
            view.requestFocus();
        }
    }

    /** Whether the touch (in the view's own coordinates, as its touch listener gets it) lies on the view. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    public static void onClick(View view, final Action1<View> action) {
        view.setOnClickListener(action == null ? null : action::call);
    }

    /** A click listener that drops clicks coming within THROTTLE_MILLIS of the last one handled. */
    public static void setThrottledClickListener(View view, final Action1<View> action) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick = -THROTTLE_MILLIS;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (now - lastClick < THROTTLE_MILLIS) {
                    return;
                }
                lastClick = now;
                action.call(v);
            }
        });
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }

    public static int getStatusBarHeight() {
        return DisplayUtil.getStatusBarHeight(BaseApplication.instance);
    }

    /** The status bar height as the activity's window shows it, or the system value before layout. */
    public static int getStatusBarHeightFrom(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top > 0 ? frame.top : DisplayUtil.getStatusBarHeight(activity);
    }
}
