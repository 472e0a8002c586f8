/*
 * A class with empty callbacks rather than an interface, so users override only the callbacks they
 * need.
 */
package com.zenredor.commonlibrary.widget.refreshlayout;

/**
 * Callbacks of a RefreshLayout: pull to refresh, and the end of the list reached.
 */
public class SimpleRefreshListener {
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    public void onLoadMore(RefreshLayout refreshLayout) {
    }
}
