// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play services can't run here).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** An icon image: either a drawable resource id or a bitmap, kept as given. */
class BitmapDescriptor internal constructor(val resourceId: Int?, val bitmap: Bitmap?)
