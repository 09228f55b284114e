package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that scrolls sideways: a RecyclerView with a horizontal LinearLayoutManager unless the
 * layout names another one.
 */
public class VList_Horizontal extends RecyclerView {
    public VList_Horizontal(Context context) {
        this(context, null);
    }

    public VList_Horizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VList_Horizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
