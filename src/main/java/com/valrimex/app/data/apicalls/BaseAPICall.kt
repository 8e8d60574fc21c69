/*
 * Pairs a Retrofit Call with status-code-to-message mappings for one endpoint.
 */
package com.valrimex.app.data.apicalls

import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

interface BaseAPICall<T> {
    var call: Call<T>
    val codeMessageDictionary: Map<APIStatusCode, String?>
}
