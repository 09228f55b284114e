package widget.viewutil

import android.view.View
import app.ui.viewutil.ViewUtils
import rx.functions.Action1

/**
 * Click listener that ignores clicks within the throttle window of the last one handled.
 */
fun View.setThrottledClickListener(onClick: () -> Unit) {
    ViewUtils.setThrottledClickListener(this, Action1<View> { onClick() })
}
