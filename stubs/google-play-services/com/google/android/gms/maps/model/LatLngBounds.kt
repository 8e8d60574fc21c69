// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds (Play services can't run here).
package com.google.android.gms.maps.model

/**
 * A rectangle given by its south-west and north-east corners. When the west longitude is larger
 * than the east one, the rectangle crosses the 180th meridian.
 */
class LatLngBounds(
    @JvmField val southwest: LatLng,
    @JvmField val northeast: LatLng
) {

    /** The middle of the rectangle, taking a crossing of the 180th meridian into account. */
    val center: LatLng
        get() {
            val east = if (northeast.longitude < southwest.longitude) northeast.longitude + 360.0 else northeast.longitude
            return LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + east) / 2.0)
        }

    override fun equals(other: Any?): Boolean =
        other is LatLngBounds && other.southwest == southwest && other.northeast == northeast

    override fun hashCode(): Int = 31 * southwest.hashCode() + northeast.hashCode()

    override fun toString(): String = "LatLngBounds{southwest=$southwest, northeast=$northeast}"
}
