/*
 * Reports a completed phone verification as the analytics event "phoneVerified", with the country
 * prefix as its only property.
 */
package com.valrimex.app.analytics.trackingEvents.signup

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.signup.TrackingPhoneVerifiedProperty

data class TrackingPhoneVerifiedEvent(val countryPrefix: String) : TrackableEvent {

    override var properties: ArrayList<TrackableProperty>? =  null

    override val eventName: String
        get() = "phoneVerified"

    /**
     * This block must stay below the null initializer of properties, because initializers run in
     * source order.
     */
    init {
        val propertiesList = ArrayList<TrackableProperty>()
        propertiesList.add(TrackingPhoneVerifiedProperty.CountryPrefix(countryPrefix))
        properties = propertiesList
    }

}
