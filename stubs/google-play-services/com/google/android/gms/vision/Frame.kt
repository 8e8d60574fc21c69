// Stand-in for Google Play services' com.google.android.gms.vision.Frame (Play services can't run here).
package com.google.android.gms.vision

/**
 * One camera preview image in NV21 layout: [width] x [height] luminance bytes first, then the
 * chroma bytes.
 */
class Frame(val data: ByteArray, val width: Int, val height: Int)
