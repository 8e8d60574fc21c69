/*
 * Describes access to a vehicle ride as the analytics event "vehicleRideAccessed", with its
 * properties built once at construction. The init block wraps the access type, light flag and
 * vehicle id, in that order, into property objects and stores them in the list that TrackableEvent
 * requires.
 */
package com.valrimex.app.analytics.trackingEvents.rent

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.rent.TrackingVehicleAccessTypeValue
import com.valrimex.app.analytics.trackingProperties.rent.TrackingVehicleRideAccessedProperty

data class TrackingVehicleRideAccessedEvent(val accessType: TrackingVehicleAccessTypeValue,
                                            val light: Boolean,
                                            val vehicleId: String) : TrackableEvent {
    override val eventName: String
        get() = "vehicleRideAccessed"

    override var properties: ArrayList<TrackableProperty>? = null

    /**
     * This block must stay below the properties declaration, because initializers run in source
     * order and the null assignment would otherwise replace this list.
     */
    init {
        val propertiesList = ArrayList<TrackableProperty>()
        propertiesList.add(TrackingVehicleRideAccessedProperty.AccessType(accessType = accessType))
        propertiesList.add(TrackingVehicleRideAccessedProperty.Light(light = light))
        propertiesList.add(TrackingVehicleRideAccessedProperty.VehicleId(vehicleId = vehicleId))
        properties = propertiesList
    }

}
