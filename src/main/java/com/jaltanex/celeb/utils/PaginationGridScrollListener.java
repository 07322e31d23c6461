/*
 * Asks a subclass for the next page when a list laid out by a GridLayoutManager scrolls to its
 * end, unless a load is running or the last page has been reached.
 */
package com.jaltanex.celeb.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationGridScrollListener extends RecyclerView.OnScrollListener{
    public GridLayoutManager layoutManager;

    public PaginationGridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Any scroll, in either direction, can trigger this check; for example, 12 visible
            // children from position 28 of 40 gives 40 >= 40, so a page loads, and position -1
            // never loads.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }

    public abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
