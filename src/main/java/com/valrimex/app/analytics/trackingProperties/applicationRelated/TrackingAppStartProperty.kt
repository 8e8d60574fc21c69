/*
 * Closed set of app-start analytics properties, where each subtype supplies a fixed key and its
 * string payload.
 */
package com.valrimex.app.analytics.trackingProperties.applicationRelated

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingAppStartProperty : TrackableProperty {

    data class CurrentUserZone(val userZone: String) : TrackingAppStartProperty()
    data class DeviceId(val deviceId: String) : TrackingAppStartProperty()

    /**
     * This when is exhaustive over the sealed subtypes, so a new subtype will not compile until it
     * gets a key here.
     */
    override val description: String
        get() = when (this) {
            is CurrentUserZone -> "currentUserZone"
            is DeviceId -> "deviceId"
        }
    override val value: Any?
        get() = when (this) {
            is CurrentUserZone -> userZone
            is DeviceId -> deviceId
        }
}
