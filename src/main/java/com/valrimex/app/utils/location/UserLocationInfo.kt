package com.valrimex.app.utils.location

/**
 * Where the user was found: the detected country code, and the country name and city when a
 * geocoded fix gave them.
 */
data class UserLocationInfo(
    val countryCode: String,
    val countryName: String? = null,
    val cityName: String? = null
)
