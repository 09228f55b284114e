package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The library's ListView, base of the dialog lists (FitItemsList) and EdgeGlowList.
 */
public class VList extends ListView {
    public VList(Context context) {
        super(context);
    }

    public VList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
