package com.valrimex.app.data.apicalls.authentication

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * An API call that signs up a user from the app
 */
class SignUp(override var call: Call<User>) : BaseAPICall<User> {
    /**
     * Answers with a User; no status code is mapped to a message.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
