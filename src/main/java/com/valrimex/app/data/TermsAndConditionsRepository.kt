/*
 * Fetches and accepts terms and conditions: each method wraps the Retrofit Call from
 * retrofitClient in its API-call object and delegates to the inherited call, which supplies the
 * returned LiveData.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.data.apicalls.termsandconditions.AcceptTermsAndConditions
import com.valrimex.app.data.apicalls.termsandconditions.GetTermsAndConditions
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.model.termsandconditions.TermsAndConditionsResponse
import com.valrimex.app.retrofit.CallbackResponse

class TermsAndConditionsRepository: BaseRepository(), TermsAndConditionsRepositoryProvider {
    /**
     * country and locale are forwarded unchanged to the client.
     */
    override fun getTermsAndConditions(country: String, locale: String): LiveData<CallbackResponse<TermsAndConditionsResponse>> {
        return call(
            GetTermsAndConditions(
                retrofitClient.getTermsAndConditions(country, locale)
            )
        )
    }

    /**
     * The Void type parameter means no response body is modelled for acceptance.
     */
    override fun acceptTermsAndConditions(termsAndConditionsRequest: TermsAndConditionsRequest): LiveData<CallbackResponse<Void>> {
        return call(
            AcceptTermsAndConditions(
                retrofitClient.acceptTermsAndConditions(termsAndConditionsRequest)
            )
        )
    }
}
