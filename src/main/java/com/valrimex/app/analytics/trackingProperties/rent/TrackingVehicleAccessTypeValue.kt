/*
 * Two vehicle access methods, CODE_ENTRY and SCAN, plus an exhaustive mapping to camel-case
 * description strings.
 */
package com.valrimex.app.analytics.trackingProperties.rent

enum class TrackingVehicleAccessTypeValue {
    CODE_ENTRY,
    SCAN
}

fun TrackingVehicleAccessTypeValue.description(): String {
    return when (this) {
        TrackingVehicleAccessTypeValue.CODE_ENTRY -> "codeEntry"
        TrackingVehicleAccessTypeValue.SCAN -> "scan"
    }
}
