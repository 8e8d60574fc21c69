/*
 * Runs the phone verification step. The verify button is enabled only when the base input check
 * passes and the terms box is ticked. A press sends the prefix and number to the authentication
 * repository. Its reply stops the progress bar, then either posts the error to errorHandler, or
 * signals responseRetrieved and sends a phone-verified tracking event for the country.
 */
package com.valrimex.app.fragments.phoneentry.verifyphone

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.signup.TrackingPhoneVerifiedEvent
import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.fragments.phoneentry.BasePhoneEntryViewModel
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.phoneprefixes.PhonePrefixStore

class VerifyPhoneViewModel(application: Application,
                           private val authenticationRepository: AuthenticationRepository,
                           analyticsHelper: AnalyticsWrapper = AnalyticsHelper) : BasePhoneEntryViewModel(application, analyticsHelper) {

    val termsAndConditionsAccepted = MutableLiveData<Boolean>()

    init {
        verifyEnabled.addSource(termsAndConditionsAccepted) { verifyEnabled.value = isInputValid() }

        responseRetrieved.addSource(verifyButtonPressed) {
            if (it != null) {
                // Each non-null press starts a new request and adds its LiveData as another
                // source, so the reply is handled whenever the repository delivers it.
                responseRetrieved.addSource(sendVerificationCode()) {
                    progressBarIsAnimating.postValue(false)
                    it?.error?.also { error ->
                        errorHandler.postValue(error)
                        return@addSource
                    }
                    responseRetrieved.postValue(Unit)
                    // Without a prefix the screen is still told of success, but no tracking event
                    // is sent. An unknown country is sent as an empty name.
                    val phonePrefix = phonePrefix.value ?: return@addSource
                    sendEvent(TrackingPhoneVerifiedEvent(PhonePrefixStore.getCountryName(phonePrefix) ?: ""))
                }
            }
        }
    }

    private fun sendVerificationCode(): LiveData<CallbackResponse<Void>> {
        val prefix = phonePrefix.value ?: ""
        val phoneNumber = phoneNumber.value ?: ""
        val request = VerifyPhoneRequest(prefix, phoneNumber)
        // This is set with setValue, so it is set at once on the calling thread. The reply clears
        // it with postValue.
        progressBarIsAnimating.value = true
        return authenticationRepository.sendVerificationCode(request)
    }

    override fun isInputValid(): Boolean {
        // Elvis binds tighter than &&, so a terms value that was never set counts as not accepted.
        return super.isInputValid() && termsAndConditionsAccepted.value ?: false
    }
}
