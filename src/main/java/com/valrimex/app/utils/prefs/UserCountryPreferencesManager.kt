package com.valrimex.app.utils.prefs

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Stores the country detected by FLACountryManager in plain preferences. Until init() every
 * value reads null and every save or remove does nothing.
 */
object UserCountryPreferencesManager {

    private object Keys {
        const val supportedCountryCode = "supportedCountryCode"
        const val rawCountryCode = "rawCountryCode"
        const val countryName = "countryName"
        const val cityName = "cityName"
        const val countryCodeLastUpdateTime = "countryCodeLastUpdateTime"
    }

    private var prefs: SharedPreferencesManager? = null

    fun init(appContext: Context) {
        prefs = SharedPreferencesManager(WeakReference(appContext))
    }

    /**
     * The supported country's API code (ISO 3166-1 alpha-2, lower case).
     */
    val supportedCountryCode: String?
        get() = prefs?.getString(Keys.supportedCountryCode)

    /**
     * The code as detected, which may name a country that is not supported.
     */
    val rawCountryCode: String?
        get() = prefs?.getString(Keys.rawCountryCode)

    val countryName: String?
        get() = prefs?.getString(Keys.countryName)

    val cityName: String?
        get() = prefs?.getString(Keys.cityName)

    /**
     * Milliseconds since the epoch of the last save, null when never saved.
     */
    val countryCodeLastUpdateTime: Long?
        get() = prefs?.getLong(Keys.countryCodeLastUpdateTime)

    fun saveSupportedCountryCode(code: String) {
        prefs?.putString(Keys.supportedCountryCode, code)
    }

    fun saveRawCountryCode(code: String) {
        prefs?.putString(Keys.rawCountryCode, code)
    }

    fun saveCountryName(name: String) {
        prefs?.putString(Keys.countryName, name)
    }

    fun removeCountryName() {
        prefs?.remove(Keys.countryName)
    }

    fun saveCityName(name: String) {
        prefs?.putString(Keys.cityName, name)
    }

    fun removeCityName() {
        prefs?.remove(Keys.cityName)
    }

    fun saveCountryCodeLastUpdateTime(time: Long) {
        prefs?.putLong(Keys.countryCodeLastUpdateTime, time)
    }
}
