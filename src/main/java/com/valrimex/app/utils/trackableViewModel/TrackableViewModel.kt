/*
 * Base view model that gives subclasses a sendEvent call, which passes each TrackableEvent to an
 * AnalyticsWrapper.
 */
package com.valrimex.app.utils.trackableViewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.TrackableEvent

/**
 * The wrapper defaults to the AnalyticsHelper object, and passing another AnalyticsWrapper
 * redirects every sendEvent call.
 */
open class TrackableViewModel(
    application: Application,
    private val analyticsHelper: AnalyticsWrapper = AnalyticsHelper
) :
    AndroidViewModel(application) {
    fun sendEvent(event: TrackableEvent) {
        analyticsHelper.track(event)
    }
}
