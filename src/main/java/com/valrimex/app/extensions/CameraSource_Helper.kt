/*
 * Turns the torch on or off for a CameraSource by reaching the Camera it holds.
 */
package com.valrimex.app.extensions

import android.hardware.Camera
import com.valrimex.app.app.log
import com.google.android.gms.vision.CameraSource
import java.lang.reflect.Field

fun CameraSource.setFlashlightOn(isOn: Boolean) {
    // CameraSource does not expose its Camera, so it is read via reflection
    val field: Field? = javaClass.declaredFields.firstOrNull { it.type == Camera::class.java }
    // If no field has the Camera type, or it holds null, the call does nothing.
    field?.let {
        field.isAccessible = true
        val camera = field.get(this) as? Camera

        if (camera != null) {
            val parameters = camera.parameters
            parameters.flashMode = if (isOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            // A failure to apply the parameters is logged and not thrown.
            try {
                camera.parameters = parameters
            } catch (e: Exception) {
                log.logException(e)
                log.error("ScanVehicleFragment", "Fail to set flashMode")
            }
        }
    }
}
