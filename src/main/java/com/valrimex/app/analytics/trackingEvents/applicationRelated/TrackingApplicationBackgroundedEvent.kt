/*
 * Models the backgrounded event; both fields are constructor parameters, so equals and copy cover
 * them, and properties defaults to null.
 */
package com.valrimex.app.analytics.trackingEvents.applicationRelated

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty

data class TrackingApplicationBackgroundedEvent(
    override var properties: ArrayList<TrackableProperty>? = null,
    override val eventName: String = "Application Backgrounded",
) : TrackableEvent
