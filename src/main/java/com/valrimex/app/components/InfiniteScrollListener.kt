/*
 * Triggers paging for a RecyclerView on forward scrolls. After each request it waits until the
 * item count grows past the last recorded total, then calls loadNextPage once the end comes within
 * the preload offset.
 */
package com.valrimex.app.components

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.global.GlobalAppConstants

/**
 * loadNextPage is called to load the next page when the user scrolls within 10 items of the end.
 */
class InfiniteScrollListener(val loadNextPage: () -> Unit, val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    /**
     * Starts true, so the first rise in the item count above 0 counts as a finished load.
     */
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (dy > 0) {

            val visibleItemCount = recyclerView.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

            if (loading) {
                // Only a larger item count ends a load; if a page adds no items, loading stays
                // true and no further page is requested.
                if (totalItemCount > previousTotal) {
                    loading = false
                    previousTotal = totalItemCount
                }
            }

            // With 50 items, 8 visible and an offset of k, the next page is requested once the
            // first visible position reaches 42 - k.
            if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + GlobalAppConstants.defaultPreloadOffset)) {
                loadNextPage()
                loading = true
            }
        }
    }

}
