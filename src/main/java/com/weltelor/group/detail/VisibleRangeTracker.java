package com.weltelor.group.detail;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns scroll callbacks into per-position shown and hidden events. It compares the new first and
 * last visible positions with the ones stored from the previous dispatch.
 */
public class VisibleRangeTracker {
    /**
     * -1 means nothing has been dispatched yet. The next accepted range is reported wholly as
     * shown.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition;
    private VisibilityListener listener;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast assumes a LinearLayoutManager or a subclass. The null check covers only a
            // RecyclerView with no layout manager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if(layoutManager != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Returns when the last position is 0 or equals the first. For example, first 3
                // and last 3 give a width of 0 and nothing is dispatched.
                if((lastVisibleItemPosition == 0 ? 0 : lastVisibleItemPosition - firstVisibleItemPosition) == 0)
                    return;
                dispatchVisibleRange(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        }
    };

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    // 连续滑动，根据顶部第一个消失与底部第一个消失来计算
    private void dispatchVisibleRange(int firstPos, int lastPos) {
        // A range of one item or fewer is ignored, including negative results.
        if (lastPos - firstPos <= 0)
            return;

        if (firstVisiblePosition == -1) {
            // 第一次加载
            firstVisiblePosition = firstPos;
            lastVisiblePosition = lastPos;

            // The range is inclusive. First 2 and last 5 report 2, 3, 4 and 5 as shown.
            for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
                if (listener != null)
                    listener.onItemShown(i);
            }
            return;
        }

        // Top and bottom edges are handled separately, so one call can move both. A previous first
        // of 2 and a new first of 5 hide 2, 3 and 4.
        if (firstPos != firstVisiblePosition) {
            // 顶部第一个变化
            if (firstPos > firstVisiblePosition) {
                // 上一个第一个元素 已经消失
                for (int i = firstVisiblePosition; i < firstPos; i++) {
                    if (listener != null)
                        listener.onItemHidden(i);
                }
            } else {
                // 顶部 新 元素出现
                for(int i = firstPos; i < firstVisiblePosition; i++) {
                    if (listener != null)
                        listener.onItemShown(i);
                }
            }
            firstVisiblePosition = firstPos;
        }

        if (lastPos != lastVisiblePosition) {
            // 底部最后一个变化
            if (lastPos > lastVisiblePosition) {
                // 底部出现了新item
                for (int i = lastVisiblePosition; i < lastPos; i++) {
                    // The +1 skips the old last item, which was already shown. A move from 5 to 8
                    // shows 6, 7 and 8.
                    if (listener != null)
                        listener.onItemShown(i + 1);
                }
            } else {
                // 底部 旧元素 消失
                for (int i = lastPos; i < lastVisiblePosition; i++) {
                    // A move from 8 to 5 hides 6, 7 and 8, and 5 stays visible.
                    if (listener != null)
                        listener.onItemHidden(i + 1);
                }
            }
            lastVisiblePosition = lastPos;
        }
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * This returns the same instance that attach registers.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public interface VisibilityListener {
        void onItemShown(int position);

        void onItemHidden(int position);
    }
}
