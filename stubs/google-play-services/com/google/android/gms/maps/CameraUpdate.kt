// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (Play services can't run here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** A change of camera, made by [CameraUpdateFactory] and applied by [GoogleMap.moveCamera]. */
class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)
