// Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (Play services can't run here).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
