package com.jaltanex.celeb.wardrobe

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Pages a grid that sits inside a NestedScrollView: the next page is asked for once the outer view
 * is scrolled down to the end of its content.
 */
abstract class NestedScrollViewPaginationListener(private val layoutManager: GridLayoutManager) :
    NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val content = v.getChildAt(v.childCount - 1) ?: return
        val atEnd = scrollY >= content.measuredHeight - v.measuredHeight
        if (atEnd && scrollY > oldScrollY && layoutManager.itemCount > 0 && !isLoading()) {
            loadMoreItems()
        }
    }

    abstract fun isLoading(): Boolean

    abstract fun loadMoreItems()
}
