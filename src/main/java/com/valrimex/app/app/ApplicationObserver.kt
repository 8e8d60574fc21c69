/*
 * Reports the app going to the background: App registers it on the process lifecycle, and it
 * tracks a backgrounded analytics event on each ON_STOP.
 */
package com.valrimex.app.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.trackingEvents.applicationRelated.TrackingApplicationBackgroundedEvent

/**
 *  Tracks when the app goes to the background
 */

class ApplicationObserver : LifecycleObserver {

    /**
     * Foregrounding is observed but nothing is tracked.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {

        val applicationBackgroundedEvent = TrackingApplicationBackgroundedEvent()
        AnalyticsHelper.track(applicationBackgroundedEvent)
    }
}
