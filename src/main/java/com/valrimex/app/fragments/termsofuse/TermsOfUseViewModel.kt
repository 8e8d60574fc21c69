/*
 * Backs a terms-of-use screen. Posting a request to termsAndConditionsRequest starts a repository
 * fetch whose result fills termsAndConditions, with progressBarIsAnimating marking the load and
 * errors going to errorHandler. The two required checkbox flags drive agreeToTermsEnabled, while
 * promotionsAccepted is optional. acceptTermsOfUse maps each checked flag to the id of the
 * matching item in the loaded response, then either sends those ids or, with no stored access
 * token, publishes them on acceptedTermsIdsList. If the terms have not loaded yet, no ids are
 * found and an empty list goes out.
 */
package com.valrimex.app.fragments.termsofuse

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.data.TermsAndConditionsRepository
import com.valrimex.app.model.termsandconditions.TermsAndConditionsItemType
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.model.termsandconditions.TermsAndConditionsResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.prefs.UserPreferencesManager

class TermsOfUseViewModel(application: Application,
                          val termsAndConditionsRepository: TermsAndConditionsRepository) : AndroidViewModel(application) {

    /**
     * This is true only when both required flags are true, and it is recomputed whenever either of
     * them changes.
     */
    val agreeToTermsEnabled = MediatorLiveData<Boolean>()

    val termsOfUseAccepted = MutableLiveData<Boolean>()
    val protectionPolicyAccepted = MutableLiveData<Boolean>()
    /**
     * This is a plain field rather than LiveData, so it changes nothing on its own and is read
     * only when acceptTermsOfUse runs.
     */
    var promotionsAccepted = false
    val errorHandler = MediatorLiveData<APIError>()
    val acceptedTermsIdsList = MutableLiveData<List<String>>()
    var progressBarIsAnimating = MutableLiveData<Boolean>()
    val termsAndConditions = MediatorLiveData<TermsAndConditionsResponse>()
    val termsAndConditionsRequest = MutableLiveData<TermsOfUseRequest>()
    /**
     * This holds the fetch that is currently attached, so the next request can detach it.
     */
    private var termsFetch: LiveData<CallbackResponse<TermsAndConditionsResponse>>? = null

    init {
        agreeToTermsEnabled.addSource(termsOfUseAccepted) { agreeToTermsEnabled.postValue(areAccepted()) }
        agreeToTermsEnabled.addSource(protectionPolicyAccepted) { agreeToTermsEnabled.postValue(areAccepted()) }

        // Each new request loads the terms for its country and locale, in place of any earlier
        // fetch, whose late answer is then ignored
        termsAndConditions.addSource(termsAndConditionsRequest) { termsOfUseRequest ->
            progressBarIsAnimating.postValue(true)
            run {
                termsFetch?.let { termsAndConditions.removeSource(it) }
                val fetch = getTermsAndConditions(termsOfUseRequest.country, termsOfUseRequest.locale)
                termsFetch = fetch
                termsAndConditions.addSource(fetch) {
                    progressBarIsAnimating.postValue(false)
                    // A response that is null and has no error only stops the progress bar.
                    if (it != null && it.data is TermsAndConditionsResponse) {
                        termsAndConditions.postValue(it.data)
                    } else if (it?.error != null) {
                        errorHandler.postValue(it.error)
                    }
                }
            }
        }
    }

    internal fun getTermsAndConditions(country: String,
                                       locale: String): LiveData<CallbackResponse<TermsAndConditionsResponse>> {
        return termsAndConditionsRepository.getTermsAndConditions(country, locale)
    }

    /**
     * The order of ids follows the checks below. For example, with terms and promotions checked,
     * the list is the TERMS id and then the PROMO id. A flag whose item type is missing from the
     * response adds nothing.
     */
    fun acceptTermsOfUse() {
        val acceptedTermsIds = ArrayList<String>()
        if (termsOfUseAccepted.value == true) {
            termsAndConditions.value?.termsConditionsDtoList?.find { it.type == TermsAndConditionsItemType.TERMS }
                    ?.id?.let { acceptedTermsIds.add(it) }
        }

        if (protectionPolicyAccepted.value == true) {
            termsAndConditions.value?.termsConditionsDtoList?.find { it.type == TermsAndConditionsItemType.PRIVACY }
                    ?.id?.let { acceptedTermsIds.add(it) }
        }

        if (promotionsAccepted) {
            termsAndConditions.value?.termsConditionsDtoList?.find { it.type == TermsAndConditionsItemType.PROMO }
                    ?.id?.let { acceptedTermsIds.add(it) }
        }
        handleAcceptTermsAndConditionsCall(acceptedTermsIds)
    }

    /**
     * A flag that was never set, and so is null, counts as not accepted.
     */
    private fun areAccepted() = protectionPolicyAccepted.value == true && termsOfUseAccepted.value == true

    private fun acceptTermsAndConditions(request: TermsAndConditionsRequest): LiveData<CallbackResponse<Void>> {
        return termsAndConditionsRepository.acceptTermsAndConditions(request)
    }

    // Without an access token the accepted ids are only published instead of being sent
    private fun handleAcceptTermsAndConditionsCall(acceptedTermsIds: List<String>) {
        val accessToken = UserPreferencesManager.getAccessToken()
        if (accessToken != null) {
            // Only errors from the accept call are forwarded, and success posts nothing to this
            // class's LiveData.
            errorHandler.addSource(acceptTermsAndConditions(TermsAndConditionsRequest(acceptedTermsIds))) {
                it?.error?.let { error -> errorHandler.postValue(error) }
            }
        } else {
            acceptedTermsIdsList.postValue(acceptedTermsIds)
        }
    }
}
