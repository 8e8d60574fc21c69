// Stand-in for Google Play services' com.google.android.gms.maps.model.PolygonOptions (Play services can't run here).
package com.google.android.gms.maps.model

import android.graphics.Color

/** What a polygon is made from; each setter returns the same options for chaining. */
class PolygonOptions {

    private val outline = ArrayList<LatLng>()
    private val holeList = ArrayList<List<LatLng>>()

    /** The outline's vertices in the order added. */
    val points: List<LatLng>
        get() = outline

    val holes: List<List<LatLng>>
        get() = holeList

    var strokeColor: Int = Color.BLACK
        private set
    var fillColor: Int = Color.TRANSPARENT
        private set
    var strokeWidth: Float = 10.0F
        private set
    var isVisible: Boolean = true
        private set
    var isClickable: Boolean = false
        private set

    fun add(point: LatLng): PolygonOptions = apply { outline.add(point) }

    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { outline.addAll(points) }

    fun addHole(points: Iterable<LatLng>): PolygonOptions = apply { holeList.add(points.toList()) }

    fun strokeColor(color: Int): PolygonOptions = apply { strokeColor = color }

    fun fillColor(color: Int): PolygonOptions = apply { fillColor = color }

    fun strokeWidth(width: Float): PolygonOptions = apply { strokeWidth = width }

    fun visible(visible: Boolean): PolygonOptions = apply { isVisible = visible }

    fun clickable(clickable: Boolean): PolygonOptions = apply { isClickable = clickable }
}
