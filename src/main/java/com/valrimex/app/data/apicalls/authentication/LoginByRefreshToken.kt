package com.valrimex.app.data.apicalls.authentication

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.authentication.RefreshTokenResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * An API call that logs a user into the app
 */
class LoginByRefreshToken(override var call: Call<RefreshTokenResponse>) : BaseAPICall<RefreshTokenResponse> {
    /**
     * Empty map, so no API status code is given its own message for this call.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
