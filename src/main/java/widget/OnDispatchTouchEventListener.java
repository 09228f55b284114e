package widget;

import android.view.MotionEvent;

/**
 * The TouchInterceptor of VFrame under the name the screens implement: sees every touch event the
 * frame dispatches before its children do; returning true consumes it.
 */
public interface OnDispatchTouchEventListener extends TouchInterceptor {
    boolean onDispatchTouchEvent(MotionEvent event);

    @Override
    default boolean onTouch(MotionEvent event) {
        return onDispatchTouchEvent(event);
    }
}
