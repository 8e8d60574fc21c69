/*
 * Models the rent start event, reporting the integer rent id as its single property.
 */
package com.valrimex.app.analytics.trackingEvents.rent

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.rent.TrackingRentStartProperty

data class TrackingRentStartEvent(
    val rentId: Int
) : TrackableEvent {

    override val eventName: String
        get() = "rentStart"

    /**
     * Set once at construction; reassigning it later leaves equals and hashCode unchanged.
     */
    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
        TrackingRentStartProperty.RentId(rentId)
    )
}
