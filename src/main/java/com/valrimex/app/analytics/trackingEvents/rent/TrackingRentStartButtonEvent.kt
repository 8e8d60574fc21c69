/*
 * Models the tap on the rent start button, sending the vehicle id as its only property.
 */
package com.valrimex.app.analytics.trackingEvents.rent

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.rent.TrackingRentStartButtonProperty

data class TrackingRentStartButtonEvent (
    val vehicleId: String
): TrackableEvent{

    /**
     * Sent as vehicleRideStartButton, which does not follow the rent naming used by the other rent
     * events.
     */
    override val eventName: String
        get() = "vehicleRideStartButton"

    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
        TrackingRentStartButtonProperty.VehicleId(vehicleId)
    )

}
