/*
 * Reports a verified payment method as the analytics event "paymentVerified", with the payment
 * type as its single property.
 */
package com.valrimex.app.analytics.trackingEvents.signup

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.signup.TrackingPaymentTypeValue
import com.valrimex.app.analytics.trackingProperties.signup.TrackingPaymentVerifiedProperty

data class TrackingPaymentVerifiedEvent(val paymentType: TrackingPaymentTypeValue = TrackingPaymentTypeValue.CREDIT_CARD) : TrackableEvent {

    override var properties: ArrayList<TrackableProperty>? = null

    override val eventName: String
        get() = "paymentVerified"

    /**
     * This runs after properties is set to null, so the list always ends with one PaymentType
     * entry; leaving out the argument records CREDIT_CARD.
     */
    init {
        val propertiesList = ArrayList<TrackableProperty>()
        propertiesList.add(TrackingPaymentVerifiedProperty.PaymentType(paymentType = paymentType))
        properties = propertiesList
    }
}
