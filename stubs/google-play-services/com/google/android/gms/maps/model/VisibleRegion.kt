// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion (Play services can't run here).
package com.google.android.gms.maps.model

/** The part of the map on screen; the stand-in map has no tilt, so it is a plain rectangle. */
class VisibleRegion(@JvmField val latLngBounds: LatLngBounds)
