// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Play services can't run here).
// Draws nothing; it keeps markers, polygons, camera and listeners, and tests click through it.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.cos
import kotlin.math.pow

/**
 * A map without tiles. Camera changes apply at once and call the move listener; the idle listener
 * follows on the main looper, once for a burst of changes. Taps are simulated with [clickMarker],
 * [clickPolygon] and [clickMap].
 */
class GoogleMap {

    private val markerList = ArrayList<Marker>()
    private val polygonList = ArrayList<Polygon>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var idlePending = false

    /** Markers on the map, oldest first. */
    val markers: List<Marker>
        get() = markerList

    /** Polygons on the map, oldest first (drawn last is on top). */
    val polygons: List<Polygon>
        get() = polygonList

    val uiSettings = UiSettings()

    var isMyLocationEnabled: Boolean = false

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), DEFAULT_ZOOM)
        private set

    /**
     * The visible region is a rectangle around the camera target, as a screen of
     * [VIEWPORT_WIDTH_DP] x [VIEWPORT_HEIGHT_DP] dp shows it in Web Mercator at the current zoom.
     */
    val projection: Projection
        get() {
            val target = cameraPosition.target
            val longitudeSpan = (360.0 * VIEWPORT_WIDTH_DP / (TILE_SIZE_DP * 2.0.pow(cameraPosition.zoom.toDouble())))
                .coerceAtMost(359.999)
            val latitudeSpan = longitudeSpan * VIEWPORT_HEIGHT_DP / VIEWPORT_WIDTH_DP *
                    cos(Math.toRadians(target.latitude))
            val south = (target.latitude - latitudeSpan / 2).coerceAtLeast(-MAX_LATITUDE)
            val north = (target.latitude + latitudeSpan / 2).coerceAtMost(MAX_LATITUDE)
            val bounds = LatLngBounds(
                LatLng(south, target.longitude - longitudeSpan / 2),
                LatLng(north, target.longitude + longitudeSpan / 2)
            )
            return Projection(VisibleRegion(bounds))
        }

    var markerClickListener: OnMarkerClickListener? = null
        private set
    var polygonClickListener: OnPolygonClickListener? = null
        private set
    var mapClickListener: OnMapClickListener? = null
        private set
    var cameraIdleListener: OnCameraIdleListener? = null
        private set
    var cameraMoveListener: OnCameraMoveListener? = null
        private set

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnPolygonClickListener(listener: OnPolygonClickListener?) {
        polygonClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markerList.add(it) }

    fun addPolygon(options: PolygonOptions): Polygon = Polygon(this, options).also { polygonList.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        cameraMoved()
    }

    /** No animation frames here: the camera arrives at once, like [moveCamera]. */
    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
    }

    /**
     * A tap on [marker]: the marker click listener decides; when it returns false (or is unset) the
     * map centres on the marker, as the default behaviour does. Hidden or removed markers take no
     * taps. Returns what the listener returned.
     */
    fun clickMarker(marker: Marker): Boolean {
        if (marker !in markerList || !marker.isVisible) return false
        val consumed = markerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.position))
        }
        return consumed
    }

    /** A tap on [polygon]; only visible, clickable polygons on this map reach the listener. */
    fun clickPolygon(polygon: Polygon) {
        if (polygon in polygonList && polygon.isVisible && polygon.isClickable) {
            polygonClickListener?.onPolygonClick(polygon)
        }
    }

    /** A tap on the map at [point] that hits no marker or polygon. */
    fun clickMap(point: LatLng) {
        mapClickListener?.onMapClick(point)
    }

    internal fun removeMarker(marker: Marker) {
        markerList.remove(marker)
    }

    internal fun removePolygon(polygon: Polygon) {
        polygonList.remove(polygon)
    }

    /** Reports the camera as settled, as a map does after its first frame. */
    internal fun settle() {
        if (!idlePending) {
            idlePending = true
            mainHandler.post {
                idlePending = false
                cameraIdleListener?.onCameraIdle()
            }
        }
    }

    private fun cameraMoved() {
        cameraMoveListener?.onCameraMove()
        settle()
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnPolygonClickListener {
        fun onPolygonClick(polygon: Polygon?)
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    companion object {
        private const val DEFAULT_ZOOM = 2.0F
        private const val TILE_SIZE_DP = 256.0
        private const val MAX_LATITUDE = 85.0
        const val VIEWPORT_WIDTH_DP = 360.0
        const val VIEWPORT_HEIGHT_DP = 640.0
    }
}
