/*
 * Sends an edited phone number to the user repository whenever the verify button fires, and
 * republishes the outcome through LiveData. userRetrieved mediates verifyButtonPressed. Each
 * non-null press with a stored user id builds a VerifyPhoneRequest from phonePrefix and
 * phoneNumber. It then attaches the repository's LiveData as a further source, whose response
 * stops the progress bar and posts either the user plus a completion signal or the error.
 */
package com.valrimex.app.fragments.phoneentry.editphone

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.data.UserRepository
import com.valrimex.app.fragments.phoneentry.BasePhoneEntryViewModel
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class EditPhoneViewModel(
    application: Application,
    private val userRepository: UserRepository,
    analyticsHelper: AnalyticsWrapper = AnalyticsHelper
) : BasePhoneEntryViewModel(application, analyticsHelper) {
    /**
     * Parsed once when the view model is built; a number the library cannot parse throws from the
     * constructor.
     */
    val currentPhoneNumber: Phonenumber.PhoneNumber = PhoneNumberUtil.getInstance()
        .parse(UserPreferencesManager.getUserPhoneMobile(), "")

    val userRetrieved = MediatorLiveData<User>()

    init {
        userRetrieved.addSource(verifyButtonPressed) { pressed ->
            progressBarIsAnimating.postValue(true)
            if (pressed != null) {
                // Without a stored user id no request is made.
                UserPreferencesManager.getUserId()?.let { userId ->
                    val phoneUpdateRequest = VerifyPhoneRequest(
                        phonePrefix.value ?: "",
                        phoneNumber.value ?: ""
                    )
                    userRetrieved.addSource(
                        sendVerificationCode(userId, phoneUpdateRequest)
                    ) { response ->
                        progressBarIsAnimating.postValue(false)
                        // A response carrying neither data nor error only stops the progress bar;
                        // data wins when both are set.
                        when {
                            response?.data != null -> {
                                userRetrieved.postValue(response.data)
                                responseRetrieved.postValue(Unit)
                            }
                            response?.error != null -> {
                                errorHandler.postValue(response.error)
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun sendVerificationCode(id: Int, phoneUpdateRequest: VerifyPhoneRequest): LiveData<CallbackResponse<User>> {
        return userRepository.updateUserPhone(id, phoneUpdateRequest)
    }
}
