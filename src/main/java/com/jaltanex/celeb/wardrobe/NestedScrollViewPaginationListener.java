/*
 * Watches a scroll container's vertical movement and calls the subclass's loadMoreItems once the
 * last child's bottom comes into view, while the grid has items and no load is pending.
 */
package com.jaltanex.celeb.wardrobe;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Asks for the next page when a NestedScrollView holding a grid is scrolled down to its end.
 */
public abstract class NestedScrollViewPaginationListener implements NestedScrollView.OnScrollChangeListener {

    private final GridLayoutManager layoutManager;

    public NestedScrollViewPaginationListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = view.getChildAt(view.getChildCount() - 1);
        // Fires only on downward scrolls at or past the end: with content 3000 tall and a view
        // 1000 tall, scrollY must reach 2000.
        if (content != null && scrollY > oldScrollY && scrollY >= content.getMeasuredHeight() - view.getMeasuredHeight()
                && layoutManager.getItemCount() > 0 && !isLoading()) {
            loadMoreItems();
        }
    }

    public abstract boolean isLoading();

    public abstract void loadMoreItems();
}
