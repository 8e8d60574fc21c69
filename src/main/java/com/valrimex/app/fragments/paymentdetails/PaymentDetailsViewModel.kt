/*
 * Collects card number, expiry date and CVC as LiveData, validates each field as it changes and
 * keeps a three-slot list of results plus a submit-enabled flag. When submit is pressed, it asks
 * Stripe for a token built from the current field values. It then adds that token as the user's
 * primary payment option through the repository. Success is posted to stripeValidation and
 * failures to errorHandler. The token request must finish before the add step, because the add
 * needs the token id.
 */
package com.valrimex.app.fragments.paymentdetails

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.signup.TrackingPaymentVerifiedEvent
import com.valrimex.app.data.PaymentRepository
import com.valrimex.app.extensions.addSourceOnce
import com.valrimex.app.extensions.expiryMonth
import com.valrimex.app.extensions.expiryYear
import com.valrimex.app.extensions.removeWhiteSpaces
import com.valrimex.app.extensions.replace
import com.valrimex.app.model.paymentoption.PaymentOptions
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.stripe.StripePaymentProvider
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel
import com.valrimex.app.utils.uivalidation.UIValidationService
import com.valrimex.app.utils.uivalidation.ValidationResult
import com.stripe.android.model.Card
import com.stripe.android.model.Token

class PaymentDetailsViewModel(
        application: Application,
        private val paymentRepository: PaymentRepository,
        private val stripePaymentProvider: StripePaymentProvider,
        analyticsHelper: AnalyticsWrapper = AnalyticsHelper
): TrackableViewModel(application, analyticsHelper) {

    /**
     * Raw input values; each change runs the matching validator set up in init.
     */
    val cardNumber = MutableLiveData<String>()
    val expirationDate = MutableLiveData<String>()
    val cvc = MutableLiveData<String>()

    /**
     * Receives API errors from the token or add step, or APIError.error() when no user id is
     * stored.
     */
    val errorHandler = MutableLiveData<APIError>()

    /**
     * Set true when a token is requested and set false on each handled outcome of the submit flow.
     */
    val progressBarIsAnimating = MutableLiveData<Boolean>()

    //Validation flow

    val validationStatus = MutableLiveData<ArrayList<ValidationResult>>()

    /**
     * Each holds the latest result for its field and stays null until that field first gets a
     * non-null value; isInputEmpty depends on that null.
     */
    val validatedCardNumber = MediatorLiveData<ValidationResult>()
    val validatedExpirationDate = MediatorLiveData<ValidationResult>()
    val validatedCvc = MediatorLiveData<ValidationResult>()

    /**
     * Recomputed from isInputValid after every field change.
     */
    val submitEnabled = MutableLiveData<Boolean>()
    /**
     * Used as an event: setting any value starts the submit flow in init.
     */
    val submitButtonPressed = MutableLiveData<Unit>()

    //Payment flow
    val stripeValidation: MediatorLiveData<PaymentOptions> = MediatorLiveData()

    init {
        // The mediators have no value yet, so all three slots start as Empty; slot order is card
        // 0, expiry 1, CVC 2.
        validationStatus.value = arrayListOf(
            validatedCardNumber.value ?: ValidationResult.Empty(),
            validatedExpirationDate.value ?: ValidationResult.Empty(),
            validatedCvc.value ?: ValidationResult.Empty())


        validatedCardNumber.addSource(cardNumber) { number ->
            if (number != null) {
                // Whitespace is stripped before validation, so "4242 4242" is checked as
                // "42424242".
                val newValidationResult = UIValidationService.validateCardNumber(number.removeWhiteSpaces())
                validatedCardNumber.value = newValidationResult
                // The index must match the slot order set when validationStatus is first filled.
                validationStatus.replace(0, newValidationResult)
                submitEnabled.value = isInputValid()
            }
        }

        validatedExpirationDate.addSource(expirationDate) { expiry ->
            if (expiry != null) {
                val newValidationResult = UIValidationService.validateExpiryDate(expiry)
                validatedExpirationDate.value = newValidationResult
                validationStatus.replace(1, newValidationResult)
                submitEnabled.value = isInputValid()
            }
        }

        validatedCvc.addSource(cvc){ cvc ->
            if (cvc != null) {
                val newValidationResult = UIValidationService.validateCVC(cvc)
                validatedCvc.value = newValidationResult
                validationStatus.replace(2, newValidationResult)
                submitEnabled.value = isInputValid()
            }
        }

        // Each non-null press requests a token. Once a token arrives, it adds the card as the
        // user's primary payment option. Error responses stop the progress bar and are reported
        // through errorHandler.
        stripeValidation.addSource(submitButtonPressed) {
            if (it != null) {
                // A token request is sent for each non-null press, and its response is watched
                // through addSourceOnce.
                stripeValidation.addSourceOnce(getPaymentToken()) { response ->
                    if (response?.error != null) {
                        progressBarIsAnimating.postValue(false)
                        errorHandler.postValue(response.error)
                        return@addSourceOnce
                    }

                    // If the response has neither an error nor a token, nothing further is posted.
                    val token = response?.data

                    if (token != null) {

                        // The add call needs a user id; without one, the flow ends with a generic
                        // error.
                        val userId = UserPreferencesManager.getUserId()

                        if (userId != null) {
                            stripeValidation.addSourceOnce(addPaymentOption(paymentTokenId = token.id, userId = userId, primary = true)) {
                                progressBarIsAnimating.postValue(false)
                                if (it?.data != null) {
                                    // Runs only when data is returned: marks the provider as
                                    // registered, sends the tracking event, then posts the options
                                    // as the success signal.
                                    UserPreferencesManager.saveUserPaymentProviderRegistered(true)
                                    sendEvent(TrackingPaymentVerifiedEvent())
                                    stripeValidation.postValue(it.data)
                                } else if (it?.error != null) {
                                    errorHandler.postValue(it.error)
                                }
                            }
                        }
                        else {
                            progressBarIsAnimating.postValue(false)
                            errorHandler.postValue(APIError.error())
                        }
                    }
                }
            }
        }
    }

    internal fun getPaymentToken(): LiveData<CallbackResponse<Token>> {
        val cardNumberFinal = cardNumber.value
        // toInt throws NumberFormatException if the extracted month or year is not numeric.
        val expiryMonthFinal = expirationDate.value?.expiryMonth()?.toInt()
        val expiryYearFinal = expirationDate.value?.expiryYear()?.toInt()
        val cvcFinal = cvc.value

        //Start animation
        progressBarIsAnimating.value = true

        // The Card takes the values read above, any of which may be null if the field was never
        // set.
        return stripePaymentProvider.getPaymentToken(
            Card(
                cardNumberFinal,
                expiryMonthFinal,
                expiryYearFinal,
                cvcFinal
            )
        )
    }

    internal fun addPaymentOption(paymentTokenId: String, userId: Int, primary: Boolean): LiveData<CallbackResponse<PaymentOptions>> {
        return paymentRepository.addPaymentOption(paymentTokenId, userId, primary)
    }

    /**
     * Elvis binds tighter than &&, so each field is (isValid ?: false); a field with no result
     * counts as invalid.
     */
    fun isInputValid() = validatedCardNumber.value?.isValid ?: false &&
            validatedExpirationDate.value?.isValid ?: false &&
            validatedCvc.value?.isValid ?: false

    /**
     * True when all three results are empty, or when card and CVC are empty and expiry has never
     * been validated (null).
     */
    fun isInputEmpty() = validatedCardNumber.value?.isEmpty ?: false &&
            validatedExpirationDate.value?.isEmpty ?: false &&
            validatedCvc.value?.isEmpty ?: false ||
            validatedCardNumber.value?.isEmpty ?: false &&
            validatedExpirationDate.value == null &&
            validatedCvc.value?.isEmpty ?: false
}
