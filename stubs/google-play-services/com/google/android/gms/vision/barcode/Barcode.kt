// Stand-in for Google Play services' com.google.android.gms.vision.barcode.Barcode (Play services can't run here).
package com.google.android.gms.vision.barcode

/** A code read from a frame: its format and text. */
class Barcode(
    @JvmField var format: Int,
    @JvmField var rawValue: String?,
    @JvmField var displayValue: String?
) {
    companion object {
        /** In a format mask: every format. */
        const val ALL_FORMATS = 0
        const val QR_CODE = 256
    }
}
