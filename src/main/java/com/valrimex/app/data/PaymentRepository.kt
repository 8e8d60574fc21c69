/*
 * Adds a payment option through BaseRepository.call. It overrides handleResponse so that a
 * PaymentOptions body whose userPaymentOptions list is empty counts as a failure,
 * APIError.stripeError, whatever the HTTP status. Every other response falls through to the base
 * status-code handling.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.app.log
import com.valrimex.app.data.apicalls.payment.AddPaymentOption
import com.valrimex.app.model.paymentoption.PaymentOptions
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.error.APIStatusCode
import retrofit2.Response

open class PaymentRepository : BaseRepository(), PaymentRepositoryProvider {
    override fun addPaymentOption(
        paymentTokenId: String,
        userId: Int,
        primary: Boolean
    ): LiveData<CallbackResponse<PaymentOptions>> {
        return call(AddPaymentOption(retrofitClient.addPaymentOption(paymentTokenId, userId, primary)))
    }

    override fun <T> handleResponse(
        response: Response<T>,
        errorMessageDictionary: Map<APIStatusCode, String?>
    ): CallbackResponse<T> {
        // The as? cast yields null for any body that is not PaymentOptions, so other response
        // types skip the special case.
        val paymentOptions: PaymentOptions? = response.body() as? PaymentOptions
        // Only an empty list triggers this; a null list or a null body goes to the base handling.
        if (paymentOptions?.userPaymentOptions?.isEmpty() == true) {
            val errorMessage = APIError.stripeError().loggerErrorMessage(
                response.raw().request().url().toString(),
                response.code()
            )
            log.logException(Exception(errorMessage))
            return CallbackResponse(APIError.stripeError(), response.body())
        }

        return super.handleResponse(response, errorMessageDictionary)
    }

    private companion object {
        const val TAG = "PaymentRepository"
    }
}
