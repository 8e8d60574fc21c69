// Stand-in for Stripe's com.stripe.android.model.Token (Stripe's servers can't be reached here).
package com.stripe.android.model

/** A single-use reference to a card, which the backend exchanges for a payment method. */
class Token(val id: String, val card: Card?)
