/*
 * Wraps a Retrofit call whose body is a BetaStatusResponse so that it fits the BaseAPICall
 * contract.
 */
package com.valrimex.app.data.apicalls.betastatus

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.betastatus.BetaStatusResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * An API call that fetches the beta status
 */
class GetBetaStatus(override var call: Call<BetaStatusResponse>) : BaseAPICall<BetaStatusResponse> {
    /**
     * This map starts empty, so no APIStatusCode is paired with a message until the var is
     * reassigned.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
