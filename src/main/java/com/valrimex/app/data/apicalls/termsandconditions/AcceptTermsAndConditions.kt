package com.valrimex.app.data.apicalls.termsandconditions

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * Body type is Void, so accepting yields no payload on success.
 */
class AcceptTermsAndConditions(override var call: Call<Void>) : BaseAPICall<Void> {
    override var codeMessageDictionary: Map<APIStatusCode, String?> = mapOf()
}
