// Stand-in for Google Play services' com.google.android.gms.vision.Detector (Play services can't run here).
package com.google.android.gms.vision

import android.util.SparseArray

/**
 * Finds items of type [T] in frames. [receiveFrame] runs [detect] and hands every result to the
 * processor, on the caller's thread.
 */
abstract class Detector<T> {

    @Volatile
    private var processor: Processor<T>? = null

    /** Items found in [frame], keyed by an id. */
    abstract fun detect(frame: Frame): SparseArray<T>

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    fun receiveFrame(frame: Frame) {
        val items = detect(frame)
        processor?.receiveDetections(Detections(items))
    }

    /** Releases the processor too; later frames reach no one. */
    open fun release() {
        processor?.release()
        processor = null
    }

    interface Processor<T> {
        fun release()
        fun receiveDetections(detections: Detections<T>?)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}
