/*
 * Defines the only property of a payment-verified tracking event, which is the payment type sent
 * under the key paymentType.
 */
package com.valrimex.app.analytics.trackingProperties.signup

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingPaymentVerifiedProperty: TrackableProperty {
    override val description
        get() = when(this) {
            is PaymentType -> "paymentType"
        }

    /**
     * Sends the enum's description() string instead of the constant, so PAYPAL is reported as
     * paypal.
     */
    override val value: Any?
        get() = when(this) {
            is PaymentType -> this.paymentType.description()
        }

    data class PaymentType(val paymentType: TrackingPaymentTypeValue) : TrackingPaymentVerifiedProperty()
}
