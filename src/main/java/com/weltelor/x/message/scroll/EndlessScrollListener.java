/*
 * On each scroll of a RecyclerView with a LinearLayoutManager, calls onLoadMore once the last item
 * is visible, at most once for each distinct item count. Other layout managers are ignored.
 */
package com.weltelor.x.message.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal;
    private int totalItemCount;
    private int lastVisibleItem;
    private LinearLayoutManager layoutManager;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Example: with 20 items and item 19 visible, it loads once and sets previousTotal to
            // 20; more scrolling at 19 does nothing until the count changes, for example to 40. If
            // a load adds no items, it is never called again.
            if (previousTotal != totalItemCount && lastVisibleItem == totalItemCount - 1) {
                previousTotal = totalItemCount;
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
