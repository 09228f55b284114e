package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The ListView counterpart of BaseItemAdapter: a subclass creates the row view for a view type
 * and binds an item into it; rows are recycled through convertView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    @Override
    public abstract T getItem(int position);

    public abstract View createView(ViewGroup parent, int viewType);

    public abstract void bindView(View view, T item, int position, int itemViewType);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView != null ? convertView : createView(parent, viewType);
        bindView(view, getItem(position), position, viewType);
        return view;
    }
}
