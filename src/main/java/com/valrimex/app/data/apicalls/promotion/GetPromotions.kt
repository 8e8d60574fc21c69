/*
 * Wraps a Retrofit call that returns a list of Promotion objects.
 */
package com.valrimex.app.data.apicalls.promotion

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetPromotions(override var call: Call<List<Promotion>>) : BaseAPICall<List<Promotion>> {
    /**
     * The message map is empty, so no status code gets a custom text.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String?> = mapOf()
}
