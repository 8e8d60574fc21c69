// Stand-in for Google Play services' com.google.android.gms.vision.barcode.BarcodeDetector (Play services can't run here).
// Reads QR codes with ZXing core.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** Finds at most one QR code per frame, from the frame's luminance bytes. */
class BarcodeDetector private constructor(private val formats: Int) : Detector<Barcode>() {

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val found = SparseArray<Barcode>()
        if (formats != Barcode.ALL_FORMATS && formats and Barcode.QR_CODE == 0) return found
        val source = PlanarYUVLuminanceSource(
            frame.data, frame.width, frame.height, 0, 0, frame.width, frame.height, false
        )
        try {
            val result = QRCodeReader().decode(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            )
            found.append(0, Barcode(Barcode.QR_CODE, result.text, result.text))
        } catch (e: ReaderException) {
            // No readable QR code in this frame
        }
        return found
    }

    class Builder(context: Context?) {

        private var formats = Barcode.ALL_FORMATS

        init {
            requireNotNull(context) { "No context supplied." }
        }

        /** A mask of [Barcode] format constants; only QR codes are read. */
        fun setBarcodeFormats(formats: Int): Builder = apply { this.formats = formats }

        fun build(): BarcodeDetector = BarcodeDetector(formats)
    }
}
