// Stand-in for Google Play services' com.google.android.gms.vision.CameraSource (Play services can't run here).
// Takes preview frames from android.hardware.Camera and hands them to a Detector.
package com.google.android.gms.vision

import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Runs the back camera's preview on a surface and feeds each NV21 preview frame to the detector
 * on a worker thread; frames arriving while one is being read are dropped.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val detector: Detector<*>,
    private val requestedWidth: Int,
    private val requestedHeight: Int,
    private val autoFocus: Boolean
) {

    /** The open camera while started; the only Camera field (the app's flashlight helper finds it by type). */
    private var camera: Camera? = null
    @Volatile
    private var worker: ExecutorService? = null
    private val busy = AtomicBoolean(false)
    private var frameWidth = 0
    private var frameHeight = 0

    /** Opens the camera and starts its preview on [surfaceHolder]; does nothing when already started. */
    @Synchronized
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        if (camera != null) return this
        val opened = openBackCamera()
        try {
            val parameters = opened.parameters
            closestPreviewSize(parameters)?.let { parameters.setPreviewSize(it.width, it.height) }
            parameters.previewFormat = ImageFormat.NV21
            if (autoFocus && parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            opened.parameters = parameters
            val size = opened.parameters.previewSize
            frameWidth = size.width
            frameHeight = size.height
            opened.setPreviewDisplay(surfaceHolder)
            opened.setPreviewCallback { data, _ -> onPreviewFrame(data) }
            opened.startPreview()
        } catch (e: IOException) {
            opened.release()
            throw e
        } catch (e: RuntimeException) {
            opened.release()
            throw e
        }
        worker = Executors.newSingleThreadExecutor()
        camera = opened
        return this
    }

    /** Stops the preview and closes the camera; [start] may be called again. */
    @Synchronized
    fun stop() {
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
        worker?.shutdown()
        worker = null
    }

    @Synchronized
    fun release() {
        stop()
    }

    private fun onPreviewFrame(data: ByteArray?) {
        val executor = worker ?: return
        if (data == null || frameWidth <= 0 || data.size < frameWidth * frameHeight) return
        if (!busy.compareAndSet(false, true)) return
        val frame = Frame(data.copyOf(), frameWidth, frameHeight)
        try {
            executor.execute {
                try {
                    detector.receiveFrame(frame)
                } finally {
                    busy.set(false)
                }
            }
        } catch (e: RuntimeException) {
            // The worker was shut down by stop()
            busy.set(false)
        }
    }

    private fun openBackCamera(): Camera {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(id)
            }
        }
        return Camera.open() ?: throw IOException("No back-facing camera")
    }

    private fun closestPreviewSize(parameters: Camera.Parameters): Camera.Size? =
        parameters.supportedPreviewSizes?.minByOrNull {
            abs(it.width - requestedWidth) + abs(it.height - requestedHeight)
        }

    class Builder(context: android.content.Context?, private val detector: Detector<*>?) {

        private var width = 1024
        private var height = 768
        private var autoFocus = false

        init {
            requireNotNull(context) { "No context supplied." }
            requireNotNull(detector) { "No detector supplied." }
        }

        fun setRequestedPreviewSize(width: Int, height: Int): Builder = apply {
            this.width = width
            this.height = height
        }

        fun setAutoFocusEnabled(enabled: Boolean): Builder = apply { autoFocus = enabled }

        fun build(): CameraSource = CameraSource(detector!!, width, height, autoFocus)
    }
}
