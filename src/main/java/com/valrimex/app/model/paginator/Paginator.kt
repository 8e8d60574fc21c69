/*
 * Default paging over the loaded elements, using GlobalAppConstants.defaultFetchLimit as the page
 * size. Each fetched page goes into appendLastFetchElements; nextPage and hasMoreResults then read
 * elements and totalSize.
 */
package com.valrimex.app.model.paginator

import com.valrimex.app.global.GlobalAppConstants
import java.util.ArrayList

interface Paginator<T : Pageable> : BasePaginator<T> {

    // Page size is fixed at 15 elements
    override fun hasMoreResults(): Boolean {
        // Requires totalSize of at least one page, and nextPage() above zero, so empty elements
        // report no more results.
        return totalSize / GlobalAppConstants.defaultFetchLimit >= 1 && nextPage() > 0
    }

    override fun nextPage(): Int {
        val currentSize = elements.size
        // Page index comes from the loaded count, e.g. 30 loaded of 40 with limit 15 gives page 2.
        return if (currentSize < totalSize) currentSize / GlobalAppConstants.defaultFetchLimit else 0
    }

    override fun appendLastFetchElements(newElements: ArrayList<T>) {
        with(elements) {
            if (newElements.isNotEmpty()) {
                addAll(newElements)
            } else {
                // An empty fetch sets totalSize to the loaded count, so nextPage returns 0 and
                // paging stops.
                correctTotalSizeIfItIsWrong()
            }
        }
    }

    override val limit: Int
        get() = GlobalAppConstants.defaultFetchLimit

    private fun correctTotalSizeIfItIsWrong() {
        if (totalSize != elements.size) {
            totalSize = elements.size
        }
    }
}
