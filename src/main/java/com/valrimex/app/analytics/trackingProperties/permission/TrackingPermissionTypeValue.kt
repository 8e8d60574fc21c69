/*
 * Permission kinds used in analytics, and their lowercase string names.
 */
package com.valrimex.app.analytics.trackingProperties.permission

enum class TrackingPermissionTypeValue {
    CAMERA,
    LOCATION,
    PUSH,
    CONTACTS,
    BLUETOOTH
}

/**
 * There is no else branch, so a new enum constant will not compile until it is named here.
 */
fun TrackingPermissionTypeValue.description(): String {
    return when (this) {
        TrackingPermissionTypeValue.CAMERA -> "camera"
        TrackingPermissionTypeValue.LOCATION -> "location"
        TrackingPermissionTypeValue.PUSH -> "push"
        TrackingPermissionTypeValue.CONTACTS -> "contacts"
        TrackingPermissionTypeValue.BLUETOOTH -> "bluetooth"
    }
}
