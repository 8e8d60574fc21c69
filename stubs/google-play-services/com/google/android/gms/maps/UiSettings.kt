// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (Play services can't run here).
package com.google.android.gms.maps

/** The map's on-screen controls; the stand-in draws none and only keeps the switches. */
class UiSettings internal constructor() {
    var isMapToolbarEnabled: Boolean = true
    var isCompassEnabled: Boolean = true
    var isMyLocationButtonEnabled: Boolean = true
}
