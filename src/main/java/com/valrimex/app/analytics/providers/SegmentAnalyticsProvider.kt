/*
 * Adapts the provider contract to the Segment library. Construction builds a global Analytics
 * instance and registers it. Each method then reaches that singleton through
 * Analytics.with(context), so the init block must finish before any tracking call.
 */
package com.valrimex.app.analytics.providers

import android.content.Context
import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingScreens.TrackableScreen
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

class SegmentAnalyticsProvider(val context: Context): CommonsAnalyticsProvider {

    /**
     * Events are batched, and the queue is flushed once five have accumulated.
     */
    init {
        // Set the initialized instance as a globally accessible instance.
        val analytics = Analytics.Builder(context, "YOUR_SEGMENT_WRITE_KEY")
                // Enable this to record certain application events automatically!
                .trackApplicationLifecycleEvents()
                // Enable this to record screen views automatically!
                .recordScreenViews()
                .flushQueueSize(5)
                .build()
        Analytics.setSingletonInstance(analytics)
    }

    override fun track(event: TrackableEvent) {
        Analytics.with(context).track(event.eventName, event.convertToProperties())
    }

    override fun track(screen: TrackableScreen) {
        // Screens are sent with an empty Properties object, so only the screen name is recorded.
        Analytics.with(context).screen(screen.screenName, Properties())
    }

    override fun setUserWithParameters(id: String, phoneNumber: String?) {
        // traits stays null when no phone number is given, so identify sends only the user id.
        var traits: Traits? = null
        if (phoneNumber != null) {
            traits = Traits().putPhone(phoneNumber)
        }
        Analytics.with(context).identify(id, traits, null)
    }

    override fun setPhoneNumberForCurrentUser(phoneNumber: String) {
        // Sends traits without an id, so the phone number attaches to whichever user Segment last
        // identified.
        Analytics.with(context).identify(Traits().putPhone(phoneNumber))
    }
}
