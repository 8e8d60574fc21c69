/*
 * Wraps a Retrofit call whose successful response body is a TermsAndConditionsResponse.
 */
package com.valrimex.app.data.apicalls.termsandconditions

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.termsandconditions.TermsAndConditionsResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetTermsAndConditions(override var call: Call<TermsAndConditionsResponse>) : BaseAPICall<TermsAndConditionsResponse> {
    /**
     * The message map is empty, so no status code has a custom error text for this call.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String?> = mapOf()
}
