/*
 * Forwards every analytics call to each registered provider, in the order they were added, from
 * one process-wide object. Providers must be added before tracking starts, because earlier calls
 * reach no provider and aren't replayed.
 */
package com.valrimex.app.analytics

import com.valrimex.app.analytics.providers.CommonsAnalyticsProvider
import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingScreens.TrackableScreen

object AnalyticsHelper: AnalyticsWrapper {

    /**
     * Duplicates aren't filtered, so a provider added twice receives every call twice.
     */
    private val analyticsProviders = ArrayList<CommonsAnalyticsProvider>()

    override fun addProvider(provider: CommonsAnalyticsProvider) {
        analyticsProviders.add(provider)
    }

    override fun track(event: TrackableEvent) {
        analyticsProviders.forEach {
            it.track(event)
        }
    }

    override fun track(screen: TrackableScreen) {
        analyticsProviders.forEach {
            it.track(screen)
        }
    }

    override fun setUserWithParameters(id: String, phoneNumber: String?) {
        analyticsProviders.forEach {
            it.setUserWithParameters(id, phoneNumber)
        }
    }

    override fun setPhoneNumberForCurrentUser(phoneNumber: String) {
        analyticsProviders.forEach {
            it.setPhoneNumberForCurrentUser(phoneNumber)
        }
    }
}
