/*
 * Models the tap on the rent end button, sending the integer rent id as its only property under a
 * fixed event name.
 */
package com.valrimex.app.analytics.trackingEvents.rent

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.rent.TrackingRentEndButtonProperty

data class TrackingRentEndButtonEvent(
    val rentId: Int
) : TrackableEvent {

    override val eventName: String
        get() = "rentEndButton"

    /**
     * Declared outside the constructor, so equals skips it.
     */
    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
            TrackingRentEndButtonProperty.RentId(rentId)
    )
}
