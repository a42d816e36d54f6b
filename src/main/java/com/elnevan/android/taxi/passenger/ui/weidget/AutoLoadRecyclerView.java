/*
 * A RecyclerView that asks its listener for more data when scrolling stops with the last adapter
 * item on screen. The isLoadingMore flag holds back further requests until loadFinish is called or
 * the adapter reports a full change or inserted items, through an observer that moves with each
 * setAdapter. loadFinish(false) stops automatic requests until a later loadFinish(true).
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部自动加载更多的 RecyclerView。
 * 滚动停止时最后一项可见则调用 LoadMoreListener.loadMore()，此时 isLoadingMore() 为 true，
 * 直到 loadFinish 或适配器数据变化。
 */
public class AutoLoadRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void loadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean isLoadingMore = false;
    /**
     * Cleared by loadFinish(false), e.g. when the last page has been loaded; until then the
     * last-item check never calls the listener.
     */
    private boolean canLoadMore = true;

    /**
     * Only full changes and insertions end the loading state; removals or item updates leave
     * further requests blocked until loadFinish.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            isLoadingMore = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            isLoadingMore = false;
        }
    };

    public AutoLoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when a scroll ends, not on each scroll step, so one fling triggers
                // at most one request.
                if (newState == SCROLL_STATE_IDLE && isLastItemVisible()) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The old adapter loses the observer so its later changes can't clear the flag, and
            // observers are not stacked across adapter swaps.
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // A new adapter starts with no load in progress.
        isLoadingMore = false;
    }

    private boolean isLastItemVisible() {
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        // An empty adapter never counts as scrolled to the end, so an empty list does not trigger
        // loadMore.
        if (manager == null || adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (manager instanceof GridLayoutManager) {
            last = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Example: 20 items, last visible position 19 gives true; a layout manager of another kind
        // leaves last at -1, which gives false.
        return last == adapter.getItemCount() - 1;
    }

    private void startLoadMore() {
        if (loadMoreListener != null && canLoadMore && !isLoadingMore) {
            // The flag is set before calling out, so a listener that triggers another scroll-idle
            // check at once is not called twice.
            isLoadingMore = true;
            loadMoreListener.loadMore();
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * 加载结束；canLoadMore 为 false 时不再自动加载
     */
    public void loadFinish(boolean canLoadMore) {
        this.isLoadingMore = false;
        this.canLoadMore = canLoadMore;
    }
}
