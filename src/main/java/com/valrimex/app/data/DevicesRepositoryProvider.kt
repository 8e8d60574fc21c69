/*
 * Declares the device lookups that DevicesRepository implements: one device by QR code, or the
 * devices within a rectangle, each as LiveData of a CallbackResponse.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.devices.Device
import com.valrimex.app.model.devices.DevicesResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.RectangleCoordinates

interface DevicesRepositoryProvider {
    fun getDeviceByQrCode(qrCode: String) : LiveData<CallbackResponse<Device>>
    fun getDevices(coordinates: RectangleCoordinates): LiveData<CallbackResponse<DevicesResponse>>
}
