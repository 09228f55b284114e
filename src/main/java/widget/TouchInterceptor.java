/*
 * Single-method contract that receives a motion event and returns a boolean.
 */
package widget;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean onTouch(MotionEvent event);
}
