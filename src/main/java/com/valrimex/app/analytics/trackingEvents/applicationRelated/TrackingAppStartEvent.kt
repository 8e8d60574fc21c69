/*
 * Models the app start analytics event, with a fixed event name and a one-item property list that
 * holds the device identifier.
 */
package com.valrimex.app.analytics.trackingEvents.applicationRelated

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.applicationRelated.TrackingAppStartProperty

data class TrackingAppStartEvent(
    val deviceId: String
) : TrackableEvent {

    override val eventName: String
        get() = "appStart"

    /**
     * This is a body property, so equals and hashCode ignore it.
     */
    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
        TrackingAppStartProperty.DeviceId(deviceId)
    )

}
