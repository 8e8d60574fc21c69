/*
 * Describes a latitude/longitude box by its top-left and bottom-right corners. Factory methods
 * return a fixed Berlin box and a near-world box, and build a twelve-point LatLng ring spanning
 * latitudes 85 to -85 for drawing a polygon over the map.
 */
package com.valrimex.app.utils

import com.google.android.gms.maps.model.LatLng

data class RectangleCoordinates(
    val latitudeTopLeft: Double,
    val longitudeTopLeft: Double,
    val latitudeBottomRight: Double,
    val longitudeBottomRight: Double
) {

    companion object {
        private const val latitudeTopLeftBerlin = 52.53493748086093
        private const val longitudeTopLeftBerlin = 13.380422431753232
        private const val latitudeBottomRightBerlin = 52.50351643732118
        private const val longitudeBottomRightBerlin = 13.434871866280105

        private const val latitudeTopLeftWorld = 68.749264
        private const val longitudeTopLeftWorld = -170.810987
        private const val latitudeBottomRightWorld = -58.294613
        private const val longitudeBottomRightWorld = 179.372597

        /**
         * The world box runs from latitude 68.749264 down to -58.294613 and from longitude
         * -170.810987 east to 179.372597, so it leaves out the polar regions.
         */
        fun getWorldCoordinates(): RectangleCoordinates =
            RectangleCoordinates(
                latitudeTopLeftWorld,
                longitudeTopLeftWorld,
                latitudeBottomRightWorld,
                longitudeBottomRightWorld
            )

        fun getBerlinCoordinates(): RectangleCoordinates =
            RectangleCoordinates(
                latitudeTopLeftBerlin,
                longitudeTopLeftBerlin,
                latitudeBottomRightBerlin,
                longitudeBottomRightBerlin
            )

        /**
         * The ring runs along latitude 85 from longitude 90 west to -179.9, down to latitude -85,
         * back east along -85 to 179.9, then up to latitude 85. Longitudes stay within -179.9 to
         * 179.9 and latitudes within 85 to -85.
         */
        fun getCoordinatesForWorldPolygon(): ArrayList<LatLng> {
            val polygonCoordinates = arrayListOf<LatLng>()
            val northWest = LatLng(85.0, 90.0)
            val north = LatLng(85.0, 0.1)
            val northEast = LatLng(85.0, -90.0)
            val east = LatLng(85.0, -179.9)
            val southEast = LatLng(0.0, -179.9)
            val south = LatLng(-85.0, -179.9)
            val southWest = LatLng(-85.0, -90.0)
            val west = LatLng(-85.0, 0.1)
            val westNorth = LatLng(-85.0, 90.0)
            val northWestBackSide = LatLng(-85.0, 179.9)
            val northBackSide = LatLng(0.0, 179.9)
            val northEastBackSide = LatLng(85.0, 179.9)
            // The first point is not added again at the end, so the list holds exactly twelve
            // points in this order.
            polygonCoordinates.add(northWest)
            polygonCoordinates.add(north)
            polygonCoordinates.add(northEast)
            polygonCoordinates.add(east)
            polygonCoordinates.add(southEast)
            polygonCoordinates.add(south)
            polygonCoordinates.add(southWest)
            polygonCoordinates.add(west)
            polygonCoordinates.add(westNorth)
            polygonCoordinates.add(northWestBackSide)
            polygonCoordinates.add(northBackSide)
            polygonCoordinates.add(northEastBackSide)
            return polygonCoordinates
        }
    }
}
