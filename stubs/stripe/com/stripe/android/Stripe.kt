// Stand-in for Stripe's com.stripe.android.Stripe (Stripe's servers can't be reached here).
// Checks the card on the device and hands back a token with a fresh id; nothing is charged or sent.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import java.util.UUID

class Stripe(context: Context, publishableKey: String) {

    init {
        require(publishableKey.isNotBlank()) { "Invalid Publishable Key: a publishable key is required." }
        require(!publishableKey.startsWith("sk_")) {
            "Invalid Publishable Key: a secret key must not be used on the device."
        }
    }

    /**
     * Answers on the main thread: [TokenCallback.onSuccess] with a new token for a valid card,
     * otherwise [TokenCallback.onError] with an exception naming the first bad field.
     */
    fun createToken(card: Card, callback: TokenCallback) {
        val problem = when {
            !card.validateNumber() -> "Your card number is invalid."
            !card.validateExpiryDate() -> "Your card's expiration date is invalid."
            !card.validateCVC() -> "Your card's security code is invalid."
            else -> null
        }
        Handler(Looper.getMainLooper()).post {
            if (problem == null) {
                val id = "tok_" + UUID.randomUUID().toString().replace("-", "").take(24)
                callback.onSuccess(Token(id, card))
            } else {
                callback.onError(IllegalArgumentException(problem))
            }
        }
    }
}
