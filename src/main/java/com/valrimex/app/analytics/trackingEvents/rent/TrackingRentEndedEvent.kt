/*
 * Models the rent ended event; unlike the end button event, it reports the vehicle id as a string
 * rather than a rent id.
 */
package com.valrimex.app.analytics.trackingEvents.rent

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.rent.TrackingRentEndedProperty

data class TrackingRentEndedEvent(
    val vehicleId: String
) : TrackableEvent {

    override val eventName: String
        get() = "rentEnded"

    /**
     * Built once from vehicleId.
     */
    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
            TrackingRentEndedProperty.VehicleId(vehicleId)
    )
}
