/*
 * Contract for terms-and-conditions access, implemented by TermsAndConditionsRepository; both
 * methods hand back LiveData wrapped in CallbackResponse.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.model.termsandconditions.TermsAndConditionsResponse
import com.valrimex.app.retrofit.CallbackResponse

interface TermsAndConditionsRepositoryProvider {
    fun getTermsAndConditions(
        country: String,
        locale: String
    ): LiveData<CallbackResponse<TermsAndConditionsResponse>>

    /**
     * Callers get CallbackResponse<Void>, with no response model to read.
     */
    fun acceptTermsAndConditions(termsAndConditionsRequest: TermsAndConditionsRequest): LiveData<CallbackResponse<Void>>
}
