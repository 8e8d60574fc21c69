/*
 * Contract pairing an analytics property name with its untyped value.
 */
package com.valrimex.app.analytics.trackingProperties

interface TrackableProperty {
    val description: String
    val value: Any?
}
