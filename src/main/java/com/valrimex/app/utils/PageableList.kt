/*
 * Acts as a scroll listener that asks subclasses for the next page once the list's last item is
 * visible, unless a load is running or the last page is reached.
 */
package com.valrimex.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PageableList(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    abstract fun loadMoreItems()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (!isLoading() && !isLastPage()) {
            // Example: 10 visible children from position 40 out of 50 items gives 50 >= 50, so
            // more items load; a position of -1 (no visible item) never triggers.
            if (firstVisibleItemPosition >= 0
                    && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                loadMoreItems()
            }
        }
    }
}
