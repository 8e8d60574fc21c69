/*
 * Models the permission granted event, pairing a fixed event name with a one-item property list
 * that wraps the permission type.
 */
package com.valrimex.app.analytics.trackingEvents.permission

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.permission.TrackingPermissionGivenProperty
import com.valrimex.app.analytics.trackingProperties.permission.TrackingPermissionTypeValue

/**
 * sends a event when the [permissionType] was given by the user
 */
data class TrackingPermissionGivenEvent(
    val permissionType: TrackingPermissionTypeValue
) : TrackableEvent {

    override val eventName: String
        get() = "permissionGiven"

    /**
     * Built from permissionType at construction, and copy rebuilds it; because it is declared
     * outside the constructor, equals ignores it.
     */
    override var properties: ArrayList<TrackableProperty>? = arrayListOf(
            TrackingPermissionGivenProperty.PermissionType(permissionType)
    )


}
