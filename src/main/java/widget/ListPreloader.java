package widget;

import android.widget.ListView;

import common.functions.Callback;

/**
 * Calls the loader for list positions outside the visible range so that they can be preloaded.
 * The first call to onScrolled loads a whole range around the visible items after a short delay;
 * later calls load one position ahead of or behind the visible range.
 */
public class ListPreloader {
    private final Callback<Integer> loader;
    private final int prefetchDistance;
    public final ListView listView;
    public boolean idle = true;
    private boolean prefetchPending = false;
    public ListPreloader(ListView listView, Callback<Integer> loader, int prefetchDistance) {
        this.listView = listView;
        this.loader = loader;
        this.prefetchDistance = prefetchDistance;
    }

    public void reset() {
        idle = true;
        prefetchPending = false;
    }

    private int firstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }
    private int visibleCount() {
        return listView.getChildCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }
    private int totalCount() {
        return listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }
    public void onScrolled(int firstVisibleItem) {
        if (idle) {
            if (!prefetchPending) {
                prefetchPending = true;
                // Only the first scroll after construction or reset schedules the range prefetch,
                // 250 ms later. Later scrolls are ignored until it runs.
                listView.postDelayed(this::prefetchItems, 250);
            }
        } else {
            int firstPosition = firstVisiblePosition();
            // The scroll direction comes from which end of the current visible range the reported
            // item is closer to. For example, with first visible 10, 5 visible and item 14,
            // |15-14|=1 < |10-14|=4, so the scroll is down. A tie counts as up.
            if (Math.abs(firstPosition + visibleCount() - firstVisibleItem) < Math.abs(firstPosition - firstVisibleItem)) {
                // Scrolling down
                if (firstVisibleItem + prefetchDistance < totalCount()) {
                    loader.call(firstVisibleItem + prefetchDistance);
                }
            } else if (firstVisibleItem - prefetchDistance >= 0) {
                // Scrolling up
                loader.call(firstVisibleItem - prefetchDistance);
            }
        }
    }
    private void prefetchItems() {
        idle = false;
        int position = firstVisiblePosition();
        int visibleItems = visibleCount();
        // Loads up to prefetchDistance positions before the first visible one, clamped at 0.
        for (int i = Math.max(0, position - prefetchDistance); i < position; i++) {
            loader.call(i);
        }
        // With first 10, 5 visible, distance 3 and 100 items, this loads 15 to 17. It stops before
        // totalCount.
        for (int i = position + visibleItems; i < Math.min(position + visibleItems + prefetchDistance, totalCount()); i++) {
            loader.call(i);
        }
    }
}
