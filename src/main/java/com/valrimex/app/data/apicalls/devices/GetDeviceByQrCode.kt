/*
 * Wraps a Retrofit call whose response body is a single Device as a BaseAPICall.
 */
package com.valrimex.app.data.apicalls.devices

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.devices.Device
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetDeviceByQrCode(override var call: Call<Device>) : BaseAPICall<Device> {
    /**
     * This map is empty, so no status code has its own message here.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
