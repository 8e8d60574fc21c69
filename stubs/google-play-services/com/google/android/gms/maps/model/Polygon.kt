// Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon (Play services can't run here).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * A polygon on a stand-in [GoogleMap], made by [GoogleMap.addPolygon]. Polygons are compared by
 * identity. Tests click one with [GoogleMap.clickPolygon].
 */
class Polygon internal constructor(private val map: GoogleMap, options: PolygonOptions) {

    var points: List<LatLng> = options.points.toList()
    var holes: List<List<LatLng>> = options.holes.toList()
    var strokeColor: Int = options.strokeColor
    var fillColor: Int = options.fillColor
    var strokeWidth: Float = options.strokeWidth
    var isVisible: Boolean = options.isVisible
    var isClickable: Boolean = options.isClickable
    var tag: Any? = null

    /** Takes the polygon off its map; it no longer appears in [GoogleMap.polygons]. */
    fun remove() {
        map.removePolygon(this)
    }
}
