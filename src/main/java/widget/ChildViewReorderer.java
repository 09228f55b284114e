package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.garvolia.common.android.animation.BaseApplication;

import java.lang.reflect.Field;

public class ChildViewReorderer {
    private final AbsListView listView;
    private Field childrenField;
    boolean fallbackMode = false;

    public ChildViewReorderer(AbsListView listView) {
        this.listView = listView;
        try {
            // Reads ViewGroup's private child array by reflection. If the field can't be found or
            // opened, the error is reported and every later reorder call does nothing.
            childrenField = ViewGroup.class.getDeclaredField("mChildren");
            childrenField.setAccessible(true);
        } catch (Exception e) {
            BaseApplication.instance.reportError(e);
            fallbackMode = true;
        }
    }

    /* Rotates the children of the given view type in the view group's child array:
       each such child moves to the place of the previous one of that type, and the first
       one moves to the last place of that type.
     */
    public void reorderChildrenByType(int backgroundViewType) {
        if (fallbackMode)
            return;
        try {
            View[] children = (View[])childrenField.get(listView);
            Adapter adapter = listView.getAdapter();
            int viewCount = listView.getChildCount();
            int firstPosition = listView.getFirstVisiblePosition();
            for (int i = 0; i < viewCount; i++) {
                // The first child of the type is saved. Each later child of that type shifts into
                // the previous such slot. For types at indices 1, 3 and 4: [1]=old[3], [3]=old[4],
                // [4]=old[1].
                if (adapter.getItemViewType(firstPosition + i) == backgroundViewType) {
                    View tmp = children[i];
                    for (int j = i + 1; j < viewCount; j++) {
                        if (adapter.getItemViewType(firstPosition + j) == backgroundViewType) {
                            children[i] = children[j];
                            i = j;
                        }
                    }
                    // Here i holds the last index of the type. The break allows one rotation per
                    // call.
                    children[i] = tmp;
                    break;
                }
            }
        } catch (Throwable e) {
            // Any failure turns reordering off for good.
            BaseApplication.instance.reportError(e);
            fallbackMode = true;
        }
    }
}
