/*
 * Models the properties of a vehicle ride access tracking event as a sealed class, where each
 * subclass supplies its key through description and its payload through value, and both exhaustive
 * when blocks must grow together.
 */
package com.valrimex.app.analytics.trackingProperties.rent

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingVehicleRideAccessedProperty: TrackableProperty {
    override val description
        get() = when(this) {
            is VehicleId -> "vehicleId"
            is Light -> "light"
            is AccessType -> "accessType"
        }

    /**
     * The vehicle ID and light flag pass through unchanged, while the access type is sent as its
     * description() string rather than the enum constant.
     */
    override val value: Any?
        get() = when(this) {
            is VehicleId -> this.vehicleId
            is Light -> this.light
            is AccessType -> this.accessType.description()
        }

    data class VehicleId(val vehicleId: String) : TrackingVehicleRideAccessedProperty()
    data class Light(val light: Boolean) : TrackingVehicleRideAccessedProperty()
    data class AccessType(val accessType: TrackingVehicleAccessTypeValue) : TrackingVehicleRideAccessedProperty()
}
