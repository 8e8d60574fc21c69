/*
 * Holds the phone prefix and number the user types and validates each value with
 * UIValidationService whenever it changes. Each input feeds its own MediatorLiveData, which stores
 * the result, writes it into the shared validationStatus list and recomputes verifyEnabled.
 * validationStatus always has two slots: index 0 holds the number result and index 1 the prefix
 * result. Subclasses can override isInputValid to add their own conditions for enabling verify.
 */
package com.valrimex.app.fragments.phoneentry

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.extensions.replace
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel
import com.valrimex.app.utils.uivalidation.UIValidationService
import com.valrimex.app.utils.uivalidation.ValidationResult

/**
 * BaseViewModel for phone entry, it is common to both verifyPhone and editPhone entries
 */
open class BasePhoneEntryViewModel (application: Application,
                                    analyticsHelper: AnalyticsWrapper = AnalyticsHelper
) : TrackableViewModel(application, analyticsHelper) {
    val phonePrefix = MutableLiveData<String>()
    val phoneNumber = MutableLiveData<String>()
    val errorHandler = MutableLiveData<APIError>()
    val progressBarIsAnimating = MutableLiveData<Boolean>()
    val validationStatus = MutableLiveData<ArrayList<ValidationResult>>()
    val validatePhonePrefix = MediatorLiveData<ValidationResult>()
    val validatePhoneNumber = MediatorLiveData<ValidationResult>()
    val verifyEnabled = MediatorLiveData<Boolean>()
    val verifyButtonPressed = MutableLiveData<Unit>()
    val responseRetrieved = MediatorLiveData<Unit>()


    init {
        // Seeds both slots with Empty results, because the mediators have no value yet, so index 0
        // (number) and index 1 (prefix) exist before the first edit.
        validationStatus.value = arrayListOf(validatePhoneNumber.value ?: ValidationResult.Empty(), validatePhonePrefix.value ?: ValidationResult.Empty())

        // As with any MediatorLiveData, this source only fires while validatePhoneNumber has an
        // active observer; null numbers are skipped.
        validatePhoneNumber.addSource(phoneNumber) {
            it?.let {
                val phoneNumberValidation = UIValidationService.validatePhoneNumber(it)
                validatePhoneNumber.value = phoneNumberValidation
                validationStatus.replace(0, phoneNumberValidation)
                // Recomputed after every edit so the button reflects the latest result of both
                // fields.
                verifyEnabled.value = isInputValid()
            }
        }

        validatePhonePrefix.addSource(phonePrefix) {
            it?.let {
                val phonePrefixValidation = UIValidationService.validatePhonePrefix(it)
                validatePhonePrefix.value = phonePrefixValidation
                validationStatus.replace(1, phonePrefixValidation)
                verifyEnabled.value = isInputValid()
            }
        }
    }

    open fun isInputValid(): Boolean {
        // Elvis binds tighter than &&, so a missing result counts as invalid. For example, a valid
        // prefix with no number typed yet gives false.
        return validatePhonePrefix.value?.isValid ?: false && validatePhoneNumber.value?.isValid ?: false
    }

}
