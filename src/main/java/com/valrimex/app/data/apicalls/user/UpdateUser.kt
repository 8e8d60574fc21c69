/*
 * Wraps a Retrofit call that returns a User, giving it an empty status-code-to-message map.
 */
package com.valrimex.app.data.apicalls.user

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class UpdateUser(override var call: Call<User>) : BaseAPICall<User> {
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
