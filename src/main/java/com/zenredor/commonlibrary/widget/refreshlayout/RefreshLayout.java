/*
 * Pull-to-refresh and load-more share one SimpleRefreshListener. The pull gesture reaches it
 * through the wrapped OnRefreshListener, and load-more through a scroll listener attached to any
 * RecyclerView added as a direct child. loadingMore blocks further load-more calls until
 * finishLoadMore().
 */
package com.zenredor.commonlibrary.widget.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh around a RecyclerView, which also asks for more when the list is scrolled to
 * its end. Each request is closed with finishRefresh() or finishLoadMore().
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private SimpleRefreshListener listener;
    private boolean loadingMore;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(SimpleRefreshListener refreshListener) {
        listener = refreshListener;
        // Wraps the listener so it receives this layout; the pull gesture dereferences it, so it
        // must not be null.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(RefreshLayout.this);
            }
        });
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires only on a downward scroll that reaches the end, so a list too short to
                    // scroll never asks for more. It is also held off while a refresh runs.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && !loadingMore
                            && !isRefreshing() && listener != null) {
                        loadingMore = true;
                        listener.onLoadMore(RefreshLayout.this);
                    }
                }
            });
        }
    }

    /**
     * Shows the spinner and refreshes as if pulled.
     */
    public void autoRefresh() {
        // setRefreshing(true) shows the spinner without calling the listener, so onRefresh is
        // called here directly.
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }
}
