/*
 * Lists the payment methods a tracking event can report, with an extension that maps each one to a
 * lowercase key.
 */
package com.valrimex.app.analytics.trackingProperties.signup

enum class TrackingPaymentTypeValue {
    CREDIT_CARD,
    PAYPAL,
    APPLE_PAY,
    GOOGLE_PAY
}

/**
 * This when is exhaustive, so a new constant fails compilation until it gets a string here.
 */
fun TrackingPaymentTypeValue.description(): String {
       return when (this) {
            TrackingPaymentTypeValue.CREDIT_CARD -> "creditcard"
            TrackingPaymentTypeValue.PAYPAL -> "paypal"
            TrackingPaymentTypeValue.APPLE_PAY -> "applepay"
            TrackingPaymentTypeValue.GOOGLE_PAY -> "googlepay"
        }
    }
