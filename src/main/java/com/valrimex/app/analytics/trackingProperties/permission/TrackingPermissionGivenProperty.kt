/*
 * Permission-granted analytics property whose value is the lowercase name from description() on
 * the permission enum, not the enum itself.
 */
package com.valrimex.app.analytics.trackingProperties.permission

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingPermissionGivenProperty : TrackableProperty {

    data class PermissionType(val permissionType: TrackingPermissionTypeValue) :
        TrackingPermissionGivenProperty()

    override val description: String
        get() = when(this) {
            is PermissionType -> "permissionType"
        }
    /**
     * For PermissionType(LOCATION), the value is "location".
     */
    override val value: Any?
        get() = when (this) {
            is PermissionType -> permissionType.description()
        }
}
