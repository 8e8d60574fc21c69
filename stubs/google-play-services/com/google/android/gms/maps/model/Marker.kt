// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (Play services can't run here).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * A marker on a stand-in [GoogleMap], made by [GoogleMap.addMarker]. Markers are compared by
 * identity. Tests click one with [GoogleMap.clickMarker].
 */
class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {

    var position: LatLng = options.position ?: throw IllegalArgumentException("MarkerOptions has no position")
    var title: String? = options.title
    var alpha: Float = options.alpha
    var isVisible: Boolean = true
    var tag: Any? = null

    private var currentIcon: BitmapDescriptor? = options.icon
    private var currentAnchorU: Float = options.anchorU
    private var currentAnchorV: Float = options.anchorV

    /** The icon last set; null means the default pin. */
    val icon: BitmapDescriptor?
        get() = currentIcon

    val anchorU: Float
        get() = currentAnchorU

    val anchorV: Float
        get() = currentAnchorV

    fun setIcon(descriptor: BitmapDescriptor?) {
        currentIcon = descriptor
    }

    fun setAnchor(u: Float, v: Float) {
        currentAnchorU = u
        currentAnchorV = v
    }

    /** Takes the marker off its map; it no longer appears in [GoogleMap.markers]. */
    fun remove() {
        map.removeMarker(this)
    }
}
