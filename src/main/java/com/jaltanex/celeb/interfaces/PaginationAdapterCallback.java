/*
 * Called when a paginated list needs its next page loaded.
 */
package com.jaltanex.celeb.interfaces;

public interface PaginationAdapterCallback {
    void onLoadMore();
}
