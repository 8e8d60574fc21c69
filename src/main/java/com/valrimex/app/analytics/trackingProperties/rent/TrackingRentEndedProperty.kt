/*
 * Rent-ended analytics property keyed "vehicleId", whose value is the vehicle identifier string
 * passed in, unchanged.
 */
package com.valrimex.app.analytics.trackingProperties.rent

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingRentEndedProperty : TrackableProperty {

    data class VehicleId(val id: String) : TrackingRentEndedProperty()

    /**
     * Adding a subtype forces a new branch here.
     */
    override val description: String
        get() = when(this) {
            is VehicleId -> "vehicleId"
        }
    override val value: Any?
        get() = when (this) {
            is VehicleId -> id
        }
}
