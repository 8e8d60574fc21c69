// Stand-in for Google Play services' com.google.android.gms.maps.Projection (Play services can't run here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.VisibleRegion

/** Screen-to-globe mapping of the stand-in map; only the visible region is offered. */
class Projection internal constructor(val visibleRegion: VisibleRegion)
