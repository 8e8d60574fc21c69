// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (Play services can't run here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {

    /** Centres the camera on [latLng], keeping the zoom. */
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate { CameraPosition(latLng, it.zoom) }

    /** Sets the zoom, keeping the centre. */
    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate = CameraUpdate { CameraPosition(it.target, zoom) }
}
