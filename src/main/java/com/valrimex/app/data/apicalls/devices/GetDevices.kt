/*
 * Adapts a Retrofit call that yields a DevicesResponse, rather than a single Device, to
 * BaseAPICall.
 */
package com.valrimex.app.data.apicalls.devices

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.devices.DevicesResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetDevices(override var call: Call<DevicesResponse>) : BaseAPICall<DevicesResponse> {
    /**
     * Empty by default, so no APIStatusCode maps to a message string.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
