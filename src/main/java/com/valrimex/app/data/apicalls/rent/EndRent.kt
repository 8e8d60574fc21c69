/*
 * Wraps a Retrofit call whose successful response body is a single Rent.
 */
package com.valrimex.app.data.apicalls.rent

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class EndRent(override var call: Call<Rent>) : BaseAPICall<Rent> {
    /**
     * No status code is given a message here.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String?> = mapOf()
}
