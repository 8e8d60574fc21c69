/*
 * Robolectric tests of the QR scanner that the map opens. openScanner taps the map's button, fakes
 * the camera surface and answers the permission request. A test then feeds a camera frame or types
 * a code and waits for the vehicle's card. Private camera state is reached by reflection, and
 * frames are built with ZXing.
 */
package com.valrimex.app.map

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import com.chaos.view.PinView
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valrimex.app.R
import com.valrimex.app.TestSupport.idleUntil
import com.valrimex.app.extensions.isQRCodeURLFormatValid
import com.valrimex.app.fragments.scanvehicle.ScanVehicleFragment
import com.valrimex.app.mainactivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScanTest {

    @After
    fun finish() = MapSession.finish()

    /** The map's QR button, camera allowed, flashlight on, a vehicle's QR code: the scanner closes on that vehicle's card. */
    @Test
    fun scannedQrOpensVehicleCard() {
        MapSession.signIn()
        // The camera is granted only in this test; refusedCameraAndTypedCodes leaves the camera
        // permission refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = MapSession.launch()
        val scanner = openScanner(activity)
        // Reflection reaches the CameraSource's android.hardware.Camera, so these private field
        // names must match the classes in use.
        val camera = field<Camera>(field<CameraSource>(scanner, "cameraSource"), "camera")
        scanner.requireView().findViewById<View>(R.id.qrFlashlight).performClick()
        assertTrue(idleUntil { camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH })

        // The frame must match the preview size, since its first width times height bytes are read
        // as luma.
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(qrFrame("https://app.company.example/vehicle/105678", size.width, size.height))
        // card() throws AssertionError unless this vehicle's card appears.
        MapSession.card(activity, "105678")
        assertTrue(idleUntil { scanners(activity).isEmpty() })
    }

    /** Refused camera: its alert. Typed codes: an unknown one shows the error and the scanner stays; a known one opens its card. */
    @Test
    fun refusedCameraAndTypedCodes() {
        MapSession.signIn()
        val activity = MapSession.launch()
        val scanner = openScanner(activity)
        val overlay = MapSession.mapFragment(activity).childFragmentManager
        assertTrue(idleUntil { overlay.findFragmentByTag("Camera Permission") != null })

        scanner.requireView().findViewById<View>(R.id.qrSwitchMode).performClick()
        val pin = scanner.requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)
        assertTrue(idleUntil { pin.visibility == View.VISIBLE })
        pin.setText("999999")
        assertTrue(idleUntil { overlay.findFragmentByTag("API Error") != null })
        // The scanner stays open after the error.
        assertEquals(listOf(scanner), scanners(activity))
        pin.setText("109012")
        MapSession.card(activity, "109012")
        assertTrue(idleUntil { scanners(activity).isEmpty() })
    }

    /** Only the app's vehicle links with a six-digit code count as vehicle QR codes. */
    @Test
    fun vehicleLinkRule() {
        val links = listOf("app.company.example/vehicle/105678", "app.company.example/105678", "other.example/vehicle/105678",
            "app.company.example/vehicle/10567", "app.company.example/vehicle/10567a", "app.company.example/a/b/105678")
        // isQRCodeURLFormatValid works on a URL, hence the added scheme. Only the vehicle path and
        // the bare code path pass.
        assertEquals(listOf(true, true, false, false, false, false), links.map { URL("https://$it").isQRCodeURLFormatValid() })
    }

    private fun scanners(activity: MainActivity) =
        MapSession.mapFragment(activity).childFragmentManager.fragments.filterIsInstance<ScanVehicleFragment>()

    /** Taps the map's large QR button; the scanner's surface appears and its camera request is answered. */
    private fun openScanner(activity: MainActivity): ScanVehicleFragment {
        MapSession.mapFragment(activity).requireView().findViewById<View>(R.id.qrCodeLargeButton).performClick()
        var scanner: ScanVehicleFragment? = null
        // Only a resumed scanner is taken, so its view can be searched.
        assertTrue(idleUntil { scanner = scanners(activity).firstOrNull { it.isResumed }; scanner != null })
        val surface = scanner!!.requireView().findViewById<SurfaceView>(R.id.qrCameraView)
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Robolectric's SurfaceView has no real surface, so the holder's callbacks are told it was
        // created. The list is copied first, so callbacks that change it do not disturb the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        MapSession.answerPermissions(activity)
        idleUntil(500) { false }
        return scanner!!
    }

    /**
     * Because the cast is unchecked, a wrong T fails where the value is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** An NV21 preview frame (grey chroma) showing [text] as a QR code on white. */
    private fun qrFrame(text: String, w: Int, h: Int): ByteArray {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h)
        // The array is in NV21 layout. It starts with width times height luma bytes: 0 for a dark
        // module and 255 for white, read from m[x, y] with x = i % w and y = i / w. Half as many
        // chroma bytes follow, all 128. A 640 by 480 frame has 460800 bytes.
        return ByteArray(w * h * 3 / 2) { i -> (if (i >= w * h) 128 else if (m[i % w, i / w]) 0 else 255).toByte() }
    }
}
