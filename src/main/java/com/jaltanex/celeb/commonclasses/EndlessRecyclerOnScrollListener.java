/*
 * A scroll listener that calls onLoadMore on every scroll callback made while the list cannot
 * scroll further down. Subclasses must therefore ignore repeated calls while a load is already
 * running.
 */
package com.jaltanex.celeb.commonclasses;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (!recyclerView.canScrollVertically(1)) {
           onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
