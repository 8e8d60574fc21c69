package com.valrimex.app.global

class GlobalAppConstants {

    /**
     * const vals in a companion are inlined into each caller, so changing a value needs callers
     * rebuilt.
     */
    companion object {
        // Universal deeplinks keys
        const val universalDeeplinkHost = "app.company.example"
        const val universalDeeplinkVehiclesPathComponent = "vehicle"

        const val termsAndConditionsLink = "https://company.example/terms/at_terms.html"
        const val privacyAndPolicyLink = "https://company.example/terms/privacy.html"

        // Base api request timeout
        const val defaultRequestTimeout = 60L

        // Standard query fetch limit
        const val defaultFetchLimit = 15

        // Item offset used for prefetching the next chunk of data
        const val defaultPreloadOffset = 10
    }
}
