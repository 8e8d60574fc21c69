package com.valrimex.app.extensions

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

/**
 * Needed because the cast from ArrayList<E> is not checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
fun <E> ArrayList<E>.add(element: TrackableProperty) {
    // Cast so the member add is used instead of this extension
    (this as ArrayList<TrackableProperty>).add(element)
}
