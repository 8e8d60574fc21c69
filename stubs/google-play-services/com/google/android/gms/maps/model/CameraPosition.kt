// Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition (Play services can't run here).
package com.google.android.gms.maps.model

/** Where the camera looks: the centre of the screen and the zoom level. */
class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {

    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.zoom == zoom

    override fun hashCode(): Int = 31 * target.hashCode() + zoom.hashCode()

    override fun toString(): String = "CameraPosition{target=$target, zoom=$zoom}"
}
