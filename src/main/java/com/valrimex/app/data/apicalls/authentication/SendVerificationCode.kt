package com.valrimex.app.data.apicalls.authentication

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * An API call that sends a verification code
 */
class SendVerificationCode(override var call: Call<Void>) : BaseAPICall<Void> {
    /**
     * The response has no body, and no status code maps to a message.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
