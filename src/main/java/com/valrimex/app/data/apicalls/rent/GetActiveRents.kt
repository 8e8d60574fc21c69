/*
 * Wraps a Retrofit call whose successful response body is a RentsList.
 */
package com.valrimex.app.data.apicalls.rent

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetActiveRents(override var call: Call<RentsList>) : BaseAPICall<RentsList> {
    /**
     * emptyMap leaves every status code without a custom message.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String?> = emptyMap()
}
