/*
 * Defines the calls each analytics backend must accept: event and screen tracking, user
 * identification, and updating the current user's phone number.
 */
package com.valrimex.app.analytics.providers

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingScreens.TrackableScreen

interface CommonsAnalyticsProvider {
    fun track(event: TrackableEvent)
    fun track(screen: TrackableScreen)
    fun setUserWithParameters(id: String, phoneNumber: String? = null)
    fun setPhoneNumberForCurrentUser(phoneNumber: String)
}
