/*
 * Adds provider registration to the provider contract, so one entry point can dispatch to many
 * providers.
 */
package com.valrimex.app.analytics

import com.valrimex.app.analytics.providers.CommonsAnalyticsProvider

interface AnalyticsWrapper: CommonsAnalyticsProvider {
    fun addProvider(provider: CommonsAnalyticsProvider)

    //Inherits all from CommonsAnalyticsProvider
}
