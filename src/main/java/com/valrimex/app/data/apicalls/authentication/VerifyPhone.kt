package com.valrimex.app.data.apicalls.authentication

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * An API call that verifies a user phone
 */
class VerifyPhone(override var call: Call<User>) : BaseAPICall<User> {
    /**
     * Answers with a User; the status-code message map is left empty.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
