/*
 * An areas API call whose status-code message map is empty.
 */
package com.valrimex.app.data.apicalls.area

import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.model.areas.AreasResponse
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

class GetAreas(override var call: Call<AreasResponse>): BaseAPICall<AreasResponse> {
    /**
     * Overrides the val as a var, and the map starts empty.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String> = mapOf()
}
