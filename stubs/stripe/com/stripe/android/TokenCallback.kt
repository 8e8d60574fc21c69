// Stand-in for Stripe's com.stripe.android.TokenCallback (Stripe's servers can't be reached here).
package com.stripe.android

import com.stripe.android.model.Token

/** The outcome of [Stripe.createToken], delivered on the main thread. */
interface TokenCallback {
    fun onSuccess(token: Token?)
    fun onError(error: Exception?)
}
