/*
 * Adapts a RecyclerView to four subclass hooks: getItem supplies the data for a position,
 * createItemView builds the view (wrapped in a bare holder), bindItem fills it, and onItemBound
 * runs after each bind. Item views that leave the window or are recycled are pushed to
 * detachSubject, so a view that detaches and is later recycled is emitted once for each.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter implements RecyclerView.RecyclerListener {
    public abstract T getItem(int position);
    public abstract View createItemView(ViewGroup parent, int viewType);
    public abstract void bindItem(View view, T item, int itemType, int position);
    public void onItemBound(int position) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Keeps only the most recently bound item view, overwritten on every bind.
        boundView = holder.itemView;
        bindItem(holder.itemView, getItem(position), getItemViewType(position), position);
        onItemBound(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.itemView != null)
            detachSubject.onNext(holder.itemView);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null && holder.itemView != null)
            detachSubject.onNext(holder.itemView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    View boundView = null;
    /**
     * A PublishSubject only delivers views emitted after a subscriber joins; earlier detaches are
     * not replayed.
     */
    io.reactivex.subjects.PublishSubject<View> detachSubject = io.reactivex.subjects.PublishSubject.create();
}
