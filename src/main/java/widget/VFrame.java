/*
 * A FrameLayout that offers each touch event to an optional TouchInterceptor before normal
 * dispatch, and takes touches away from its children while a touch or click listener is set.
 * Interceptor exceptions of type IllegalArgumentException go to BaseApplication's error reporting.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garvolia.common.android.animation.BaseApplication;

public class VFrame extends FrameLayout {
    private TouchInterceptor onDispatchTouchEventListener;

    public VFrame(Context context) {
        super(context);
    }

    public VFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean addViewPreventingLayout(View child, int index, LayoutParams params) {
        // Passing true adds the child without requesting a new layout pass.
        return addViewInLayout(child, index, params, true);
    }

    /**
     * Holds the outcome of whichever listener setter ran last: setOnClickListener(l) then
     * setOnTouchListener(null) leaves it false.
     */
    private boolean hasTouchListener;

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        hasTouchListener = l == null ? false : true;
        super.setOnTouchListener(l);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        hasTouchListener = l == null ? false : true;
        super.setOnClickListener(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While true, every gesture is intercepted here, so children stop receiving touch events.
        return hasTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try { // errors from the listener are reported and the event is dispatched normally
            // An interceptor returning true consumes the event, so normal dispatch and the
            // children never see it.
            if (getOnDispatchTouchEventListener() != null && getOnDispatchTouchEventListener().onTouch(ev)) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            BaseApplication.instance.reportError(e);
        }
        return super.dispatchTouchEvent(ev);
    }

    public TouchInterceptor getOnDispatchTouchEventListener() {
        return onDispatchTouchEventListener;
    }

    /**
     * Passing null removes the interceptor.
     */
    public void setOnDispatchTouchEventListener(TouchInterceptor onDispatchTouchEventListener) {
        this.onDispatchTouchEventListener = onDispatchTouchEventListener;
    }
}
