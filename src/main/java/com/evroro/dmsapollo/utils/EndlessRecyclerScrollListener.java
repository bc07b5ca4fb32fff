package com.evroro.dmsapollo.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled near its end, once per
 * page: the next call waits until the list has grown or resetLoading is called.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many rows before the last one the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;

    private int previousTotal = 0;

    /**
     * True until the first page has filled the list.
     */
    private boolean loading = true;

    private int currentPage = 1;

    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int currentPage);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // The list has grown since the last request, so that page has arrived and another may be
        // asked for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 20 rows the next page is asked for once row 15 is visible, since 15 +
        // 5 >= 20.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            // The first call asks for page 2, as page 1 is the first load.
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * Lets a request happen without the list growing, for example after a page came back empty.
     */
    public void resetLoading() {
        loading = false;
    }
}
