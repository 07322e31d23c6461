/*
 * Scroll listener base that calls loadMore when the visible window reaches the last adapter
 * position, unless a load is running or the last page was reached. Subclasses keep the loading and
 * last-page state behind the abstract methods.
 */
package com.jaltanex.celeb.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ReversePaginationScrollListeners extends RecyclerView.OnScrollListener {
    public LinearLayoutManager layoutManager;

    /**
     * Supporting only LinearLayoutManager.
     */
    public ReversePaginationScrollListeners(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {

            // Load more once the list has been scrolled to its top
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                loadMore();
            }

        }
    }

    public abstract void loadMore();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
