package com.valrimex.app.analytics.trackingEvents.signup

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty

/**
 * Records account creation as the analytics event "accountCreated"; no properties are built here,
 * so the caller passes them or leaves them null.
 */
data class TrackingAccountCreatedEvent(override var properties: ArrayList<TrackableProperty>? = null,
    override val eventName: String = "accountCreated") : TrackableEvent
