/*
 * Rent-start-button analytics property keyed "vehicleId", holding the vehicle identifier string
 * passed in.
 */
package com.valrimex.app.analytics.trackingProperties.rent

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingRentStartButtonProperty : TrackableProperty {

    data class VehicleId(val id: String) : TrackingRentStartButtonProperty()

    override val description: String
        get() = when(this) {
            is VehicleId -> "vehicleId"
        }
    /**
     * It has the same key and String shape as the rent-ended vehicle property.
     */
    override val value: Any?
        get() = when (this) {
            is VehicleId -> id
        }
}
