package com.valrimex.app.analytics.trackingScreens

/**
 * Screen in the app that will be tracked
 */
interface TrackableScreen {
    /**
     * Identifies this screen in tracking; each implementing screen supplies its own value.
     */
    val screenName: String
}
