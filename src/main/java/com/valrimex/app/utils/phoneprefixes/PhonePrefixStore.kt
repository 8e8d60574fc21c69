package com.valrimex.app.utils.phoneprefixes

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.valrimex.app.pickers.prefixpicker.model.Country
import java.text.Collator
import java.util.Locale
import java.util.MissingResourceException

/**
 * Every country libphonenumber knows, with its calling prefix ("+49"), its ISO 3166-1 alpha-2 and
 * alpha-3 codes ("DE", "DEU") and its name in the device language, sorted by name. Built once,
 * on first use.
 */
object PhonePrefixStore {

    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    private val countries: List<Country> by lazy {
        val collator = Collator.getInstance(Locale.getDefault())
        phoneNumberUtil.supportedRegions
            .map { region ->
                Country(
                    name = countryName(region),
                    phonePrefix = "+" + phoneNumberUtil.getCountryCodeForRegion(region),
                    code = region,
                    threeCharsCode = threeCharsCode(region)
                )
            }
            .sortedWith(compareBy(collator) { it.name ?: "" })
    }

    /**
     * A new list on each call, so callers may add to it.
     */
    fun getAllPhonePrefixes(): ArrayList<Country> = ArrayList(countries)

    /**
     * The name of the main country using the prefix ("+1" gives the United States), or null when
     * no country uses it.
     */
    fun getCountryName(phonePrefix: String): String? {
        val countryCode = phonePrefix.removePrefix("+").toIntOrNull() ?: return null
        val region = phoneNumberUtil.getRegionCodeForCountryCode(countryCode)
        return countries.firstOrNull { it.code == region }?.name
    }

    private fun countryName(region: String): String =
        Locale("", region).getDisplayCountry(Locale.getDefault())

    /**
     * Null for the few regions without an alpha-3 code.
     */
    private fun threeCharsCode(region: String): String? = try {
        Locale("", region).isO3Country.takeIf { it.isNotEmpty() }
    } catch (e: MissingResourceException) {
        null
    }
}
