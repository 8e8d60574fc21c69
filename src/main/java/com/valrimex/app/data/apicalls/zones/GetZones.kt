/*
 * Wraps a Retrofit call that returns a ZonesResponse, giving it an empty status-code-to-message
 * map.
 */
package com.valrimex.app.data.apicalls.zones

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.zones.ZonesResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetZones(override var call: Call<ZonesResponse>) : BaseAPICall<ZonesResponse> {
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
