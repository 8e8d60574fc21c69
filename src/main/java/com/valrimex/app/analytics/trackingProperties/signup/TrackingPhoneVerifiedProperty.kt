/*
 * Defines the only property of a phone-verified tracking event, which is the country prefix sent
 * under the key countryPrefix.
 */
package com.valrimex.app.analytics.trackingProperties.signup

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingPhoneVerifiedProperty: TrackableProperty {
    override val description
        get() = when(this) {
            is CountryPrefix -> "countryPrefix"
        }

    /**
     * The prefix string is passed through exactly as given, with no formatting or check.
     */
    override val value: Any?
        get() = when(this) {
            is CountryPrefix -> this.countryPrefix
        }

    data class CountryPrefix(val countryPrefix: String) : TrackingPhoneVerifiedProperty()
}
