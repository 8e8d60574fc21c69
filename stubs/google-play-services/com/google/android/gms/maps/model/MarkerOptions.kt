// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (Play services can't run here).
package com.google.android.gms.maps.model

/** What a marker is made from; each setter returns the same options for chaining. */
class MarkerOptions {

    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var title: String? = null
        private set
    var alpha: Float = 1.0F
        private set
    var anchorU: Float = 0.5F
        private set
    var anchorV: Float = 1.0F
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor?): MarkerOptions = apply { icon = descriptor }

    fun title(text: String?): MarkerOptions = apply { title = text }

    fun alpha(value: Float): MarkerOptions = apply { alpha = value }

    fun anchor(u: Float, v: Float): MarkerOptions = apply {
        anchorU = u
        anchorV = v
    }
}
