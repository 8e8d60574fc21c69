/*
 * Wraps a Retrofit call that activates a promotion and returns no body on success. It pairs seven
 * HTTP status codes with localized error texts for the shared API-call contract.
 */
package com.valrimex.app.data.apicalls.promotion

import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.data.apicalls.BaseAPICall
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Call

/**
 * Body type is Void, so a successful activation carries no payload.
 */
class ActivatePromotion(override var call: Call<Void>) : BaseAPICall<Void> {
    /**
     * The map is built once, when the instance is created. Each text is looked up through App.res
     * with a safe call, so if App.res is null every value is null instead of throwing. Status
     * codes not listed here have no entry.
     */
    override var codeMessageDictionary: Map<APIStatusCode, String?> = mapOf(
        APIStatusCode.NO_CONTENT to App.res?.getString(R.string.promotion_activator_error_no_content),
        APIStatusCode.NOT_FOUND to App.res?.getString(R.string.promotion_activator_error_not_found),
        APIStatusCode.NOT_ACCEPTABLE to App.res?.getString(R.string.promotion_activator_error_not_acceptable),
        APIStatusCode.CONFLICT to App.res?.getString(R.string.promotion_activator_error_conflict),
        APIStatusCode.PRECONDITION_FAILED to App.res?.getString(R.string.promotion_activator_error_precondition_failed),
        APIStatusCode.GONE to App.res?.getString(R.string.promotion_activator_error_gone),
        APIStatusCode.TOO_MANY_REQUESTS to App.res?.getString(R.string.promotion_activator_error_too_many_requests)
    )
}
