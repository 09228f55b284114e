package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import common.functions.Callback;
import common.functions.Func1;

/**
 * A frame whose children are alternatives: one of them is shown at a time, and switching to
 * another hides the rest, at once or through the show and hide animations the caller gives.
 */
public class VFrame_Anim extends VFrame {
    private static final long SWITCH_DURATION = 150;

    private View currentChild;

    public VFrame_Anim(Context context) {
        super(context);
    }

    public VFrame_Anim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFrame_Anim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child shown last through this frame, or the first visible child when none was switched
     * to yet.
     */
    public View getCurrentChild() {
        if (currentChild != null && currentChild.getParent() == this) {
            return currentChild;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Shows child (null: none) and hides the others, without animation.
     */
    public void showChild(View child) {
        currentChild = child;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.animate().cancel();
            v.setAlpha(1f);
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setVisibility(v == child ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cross-fades from the current child to child.
     */
    public void switchTo(View child) {
        animateChild(child, FADE_IN, FADE_OUT);
    }

    /**
     * Runs show on child (null: none) and hide on every other child, for plain visibility changes.
     */
    public void switchChild(View child, Callback<View> show, Callback<View> hide) {
        currentChild = child;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == child) {
                show.call(v);
            } else {
                hide.call(v);
            }
        }
    }

    public void switchVisibility(View child, Callback<View> show, Callback<View> hide) {
        switchChild(child, show, hide);
    }

    /**
     * Animates every other visible child out with hide, then sets it GONE, and animates child (null:
     * none) in with show. Asking for the child already shown does nothing.
     */
    public void animateChild(View child, Func1<View, ViewPropertyAnimator> show, Func1<View, ViewPropertyAnimator> hide) {
        if (child != null && child == currentChild && child.getVisibility() == View.VISIBLE) {
            return;
        }
        currentChild = child;
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            if (v == child) {
                v.animate().cancel();
                v.setVisibility(View.VISIBLE);
                show.call(v).start();
            } else if (v.getVisibility() == View.VISIBLE) {
                v.animate().cancel();
                hide.call(v).withEndAction(() -> {
                    if (v != currentChild) {
                        v.setVisibility(View.GONE);
                    }
                }).start();
            }
        }
    }

    public void switchAnimated(View child, Func1<View, ViewPropertyAnimator> show, Func1<View, ViewPropertyAnimator> hide) {
        animateChild(child, show, hide);
    }

    private static final Func1<View, ViewPropertyAnimator> FADE_IN = v -> {
        if (v.getAlpha() == 1f) v.setAlpha(0f);
        return v.animate().setDuration(SWITCH_DURATION).alpha(1f);
    };

    private static final Func1<View, ViewPropertyAnimator> FADE_OUT =
            v -> v.animate().setDuration(SWITCH_DURATION).alpha(0f);
}
