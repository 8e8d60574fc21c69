/*
 * Declares adding a payment option from a token id, user id and primary flag; the result arrives
 * as LiveData.
 */
package com.valrimex.app.data

import androidx.lifecycle.LiveData
import com.valrimex.app.model.paymentoption.PaymentOptions
import com.valrimex.app.retrofit.CallbackResponse

interface PaymentRepositoryProvider {
    fun addPaymentOption(paymentTokenId: String, userId: Int, primary: Boolean) : LiveData<CallbackResponse<PaymentOptions>>
}
