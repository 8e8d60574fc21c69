/*
 * Declares how a card becomes a payment token, delivered later through LiveData holding a
 * response.
 */
package com.valrimex.app.stripe

import androidx.lifecycle.LiveData

import com.valrimex.app.retrofit.CallbackResponse
import com.stripe.android.model.Card
import com.stripe.android.model.Token

interface PaymentProvider {
    fun getPaymentToken(card: Card): LiveData<CallbackResponse<Token>>
}
