/*
 * Turns a card into a Stripe token: getPaymentToken returns an empty LiveData at once, and the
 * Stripe callback later posts into it either the token or an APIError, each wrapped in
 * CallbackResponse.
 */
package com.valrimex.app.stripe

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.app.log
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token

open class StripePaymentProvider(val context: Context) : PaymentProvider {

    override fun getPaymentToken(card: Card): LiveData<CallbackResponse<Token>> {
        val data = MutableLiveData<CallbackResponse<Token>>()
        val stripe = Stripe(context, "YOUR_STRIPE_PUBLISHABLE_KEY")
        stripe.createToken(
                card,
                object : TokenCallback {
                    override fun onSuccess(token: Token?) {
                        // A null token posts nothing, so the returned LiveData never gets a value;
                        // a null error below behaves the same way.
                        token?.let {
                            data.postValue(CallbackResponse(null, it))
                        }
                    }

                    override fun onError(error: Exception?) {
                        error?.let {
                            // The exception is logged, and its message becomes an APIError, before
                            // the error response is posted.
                            val apiError = APIError.stripeError(error.message)
                            log.logException(it)
                            data.postValue(CallbackResponse(apiError, null))
                        }
                    }
                })
        return data
    }
}
