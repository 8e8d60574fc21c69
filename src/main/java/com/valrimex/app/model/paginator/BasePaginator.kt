/*
 * Contract for paging that accumulates fetched elements against a totalSize and a fixed page
 * limit.
 */
package com.valrimex.app.model.paginator

import java.util.ArrayList

interface BasePaginator<T> {
    val limit: Int
    var totalSize: Int

    val elements: ArrayList<T>

    fun hasMoreResults(): Boolean

    fun nextPage(): Int

    fun appendLastFetchElements(newElements: ArrayList<T>)
}
