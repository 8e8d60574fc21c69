/*
 * Looks up devices either within a map rectangle or by a QR code string. Each method wraps the
 * matching retrofitClient request in its own BaseAPICall subclass and hands it to
 * BaseRepository.call, so results arrive later as LiveData holding a CallbackResponse.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.devices.GetDeviceByQrCode
import com.valrimex.app.data.apicalls.devices.GetDevices
import com.valrimex.app.model.devices.Device
import com.valrimex.app.model.devices.DevicesResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.RectangleCoordinates

open class DevicesRepository : BaseRepository(), DevicesRepositoryProvider {
    override fun getDevices(coordinates: RectangleCoordinates): LiveData<CallbackResponse<DevicesResponse>> {
        return call(GetDevices(retrofitClient.getAllDevicesInArea(coordinates)))
    }

    /**
     * The qrCode string goes to the client unchanged; no empty or format check happens here.
     */
    override fun getDeviceByQrCode(qrCode: String): LiveData<CallbackResponse<Device>> {
        return call(GetDeviceByQrCode(retrofitClient.getDeviceByQrCode(qrCode)))
    }
}
