/*
 * Works out the user's supported country and caches it in UserCountryPreferencesManager. A fresh
 * lookup runs only after two hours or when location services are off. getCurrentCountry chooses
 * between a fresh lookup and the cached code. A fresh lookup first reverse-geocodes
 * FLALocationManager's last known location, then tries the network country, then the default
 * locale. An unknown or missing code falls back to Germany. init must run before the other calls
 * so the preferences manager is ready.
 */
package com.valrimex.app.utils.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.telephony.TelephonyManager
import com.valrimex.app.app.log
import com.valrimex.app.utils.prefs.UserCountryPreferencesManager
import com.google.android.gms.maps.model.LatLng
import java.util.Date
import java.util.Locale

object FLACountryManager {

    private val TAG = FLACountryManager::class.java.name

    private const val LOCATION_UPDATE_TIME_IN_MILLISECONDS = 7200000L // 2 hours

    fun init(appContext: Context) {
        UserCountryPreferencesManager.init(appContext)
    }

    /**
     * The defaults build a Geocoder for the default locale and read the GPS-provider state;
     * callers may pass their own values for both.
     */
    fun getCurrentCountry(
        context: Context,
        geocoder: Geocoder = Geocoder(context, Locale.getDefault()),
        isLocationEnabled: Boolean = LocationAvailabilityHelper.areLocationServicesEnabled(context)
    ): SupportedCountry {

        return if (shouldUpdateCountryCode(isLocationEnabled)) {
            getCurrentLocation(context, geocoder).let {
                // An unsupported raw code such as "us" still resolves to GERMANY, but the raw "us"
                // is saved alongside it.
                val country = SupportedCountry.checkCountryCode(it.countryCode) ?: SupportedCountry.GERMANY
                saveToSharedPreferences(country.apiCountryCode, it.countryName, it.cityName, it.countryCode)
                country
            }

        } else {
            // On the cached path, a missing or unrecognised saved code gives GERMANY, and nothing
            // is written.
            UserCountryPreferencesManager.supportedCountryCode?.let { SupportedCountry.checkCountryCode(it) }
                ?: SupportedCountry.GERMANY
        }
    }

    private fun getCurrentLocation(context: Context, geocoder: Geocoder): UserLocationInfo {

        var countryCode: String?

        val lastKnownLocation = FLALocationManager.lastKnownLocation
        if (lastKnownLocation != null) {
            // A geocoder address is used whenever one is found; a null result or an exception
            // falls through to the telephony and locale checks.
            detectLocationByLatLng(geocoder, lastKnownLocation)?.let {
                return UserLocationInfo(it.countryCode, it.countryName, it.locality)
            }
        }

        // Without a mobile network the network country is empty, and the locale decides.
        countryCode = detectNetworkCountry(context)
        if (!countryCode.isNullOrEmpty()) {
            return UserLocationInfo(countryCode)
        }

        countryCode = detectLocaleCountry()
        return UserLocationInfo(countryCode)
    }

    private fun detectLocationByLatLng(geocoder: Geocoder, latLng: LatLng): Address? {
        try {
            // Requests at most one address; an empty or null list gives null.
            return geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            log.logException(e)
            log.error(TAG, e.localizedMessage)
            return null
        }
    }

    private fun detectNetworkCountry(context: Context): String? {
        // The safe cast yields null when the service is not a TelephonyManager, so the caller
        // moves on to the locale.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.networkCountryIso
    }

    private fun detectLocaleCountry(): String {
        return Locale.getDefault().country
    }

    private fun saveToSharedPreferences(supportedCountryCode: String, countryName: String?, cityName: String?, rawCountryCode: String) {
        UserCountryPreferencesManager.saveSupportedCountryCode(supportedCountryCode)
        UserCountryPreferencesManager.saveRawCountryCode(rawCountryCode)
        // A missing name is removed so that a value from an earlier lookup does not remain.
        countryName?.let { UserCountryPreferencesManager.saveCountryName(it) } ?: UserCountryPreferencesManager.removeCountryName()
        cityName?.let { UserCountryPreferencesManager.saveCityName(it) } ?: UserCountryPreferencesManager.removeCityName()
        // Storing the current time restarts the two-hour window that shouldUpdateCountryCode
        // checks.
        UserCountryPreferencesManager.saveCountryCodeLastUpdateTime(Date().time)
    }


    /**
     * Example: a last update 3 hours ago gives 10,800,000 ms, which is more than 7,200,000, so
     * this returns true. An update 1 hour ago with location services off also returns true. Only a
     * recent update with services on keeps the cached value.
     */
    private fun shouldUpdateCountryCode(isLocationEnabled: Boolean): Boolean {
        val lastUpdateTime = UserCountryPreferencesManager.countryCodeLastUpdateTime
        // 1. Update location after 2 hours, or when it was never saved
        if (Date().time - (lastUpdateTime ?: 0L) > LOCATION_UPDATE_TIME_IN_MILLISECONDS) return true

        // 2. Location services disabled
        return !isLocationEnabled
    }
}
