/*
 * Drives the phone-code step of signing up or changing a phone number. Setting a non-null `token`
 * sends the code, with `verifyPhoneRequest`'s country code and number, to
 * `AuthenticationRepository`. Pushing a non-null value into `resendCodeButtonPressed` asks for a
 * new code. Both paths turn `progressBarIsAnimating` on, then off when a reply comes. Failures go
 * to `errorHandler`. A successful verification goes to `verifyCode`. Set `verifyPhoneRequest`
 * before either path runs.
 */
package com.valrimex.app.fragments.codeentry

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.signup.TrackingAccountCreatedEvent
import com.valrimex.app.analytics.trackingEvents.signup.TrackingResendCodeEvent
import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.data.TermsAndConditionsRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.model.user.SignUpRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel

/**
 * A non-null `userRepository` selects the edit-phone flow (verify, and resend via
 * `updateUserPhone`); without it the sign-up flow (`signUp`, `sendVerificationCode`) is used.
 */
class CodeEntryViewModel(application: Application, private val authenticationRepository: AuthenticationRepository, private val userRepository: UserRepository? = null,
                         private val termsAndConditionsRepository: TermsAndConditionsRepository? = null, analyticsHelper: AnalyticsWrapper = AnalyticsHelper) : TrackableViewModel(application, analyticsHelper) {

    var token: MutableLiveData<String> = MutableLiveData()
    var progressBarIsAnimating: MutableLiveData<Boolean> = MutableLiveData()
    var verifyPhoneRequest: MutableLiveData<VerifyPhoneRequest> = MutableLiveData()
    var resendCodeButtonPressed = MutableLiveData<Unit?>()
    /**
     * Receives errors from both paths and is the mediator that hosts the resend source, so resends
     * only run while something observes it.
     */
    val errorHandler = MediatorLiveData<APIError>()

    var verifyCode: MediatorLiveData<CallbackResponse<User>> = MediatorLiveData()

    init {
        verifyCode.addSource(token) {
            if (it != null) {
                // Each non-null token adds one more repository call as a source, so observers of
                // `verifyCode` see only successful replies.
                verifyCode.addSource(verifyCode()) {
                    progressBarIsAnimating.postValue(false)
                    if (it?.error != null) {
                        errorHandler.postValue(it.error)
                    } else {
                        sendEvent(TrackingAccountCreatedEvent())
                        verifyCode.postValue(it)
                    }
                }
            }
        }

        errorHandler.addSource(resendCodeButtonPressed) {
            if (it != null) {
                val verifyRequest = verifyPhoneRequest.value
                if (verifyRequest != null) {
                    // -1 is passed when no user id is stored.
                    val userId = UserPreferencesManager.getUserId() ?: -1
                    progressBarIsAnimating.value = true

                    // Falls back to `sendVerificationCode` when `userRepository` is null or the
                    // phone update returns null.
                    val resendCodeResponse = userRepository?.let { resendForEditPhone(userId, verifyRequest) } ?: resendForVerifyPhone(verifyRequest)

                    errorHandler.addSource(resendCodeResponse) {
                        progressBarIsAnimating.postValue(false)
                        if (it?.error != null) {
                            errorHandler.postValue(it.error)
                            // A failed resend is not tracked as an analytics event.
                            return@addSource
                        }
                        sendEvent(TrackingResendCodeEvent())
                    }
                }
            }
        }
    }

    fun acceptTermsAndConditions(termsAndConditionsRequest: TermsAndConditionsRequest) {
        termsAndConditionsRepository?.acceptTermsAndConditions(termsAndConditionsRequest)
    }

    private fun verifyCode(): LiveData<CallbackResponse<User>> {
        progressBarIsAnimating.value = true

        // Missing phone or token values become empty strings rather than stopping the request.
        val signUpRequest = SignUpRequest(verifyPhoneRequest.value?.phoneCountryCode
                ?: "", verifyPhoneRequest.value?.phoneNumber ?: "", token.value ?: "")

        // Both branches use `authenticationRepository`; `userRepository` only decides which
        // endpoint is called.
        userRepository?.let {
            return authenticationRepository.verifyPhone(signUpRequest)
        } ?: return authenticationRepository.signUp(signUpRequest)
    }

    private fun resendForVerifyPhone(verifyPhoneRequest: VerifyPhoneRequest): LiveData<CallbackResponse<Void>> {
        return authenticationRepository.sendVerificationCode(verifyPhoneRequest)
    }

    private fun resendForEditPhone(userId: Int, verifyPhoneRequest: VerifyPhoneRequest): LiveData<CallbackResponse<User>>? {
        return userRepository?.updateUserPhone(userId, verifyPhoneRequest)
    }
}
