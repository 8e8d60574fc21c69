// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (Play services can't run here).
// Java fields latitude/longitude, because android-maps-utils (SphericalUtil) reads them as fields.
package com.google.android.gms.maps.model

/**
 * A point on the globe in degrees. Latitude is held to -90..90 and longitude is wrapped into
 * -180..180 (exclusive), so 180 becomes -180.
 */
class LatLng(latitude: Double, longitude: Double) {

    @JvmField
    val latitude: Double = latitude.coerceIn(-90.0, 90.0)

    @JvmField
    val longitude: Double =
        if (longitude >= -180.0 && longitude < 180.0) longitude
        else ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}
