@file:JvmName("CountryPickerKt")

package com.valrimex.app.pickers.countrypicker

/**
 * Replaces any earlier countrySelected callback. The selected name, or an empty string, is the
 * argument.
 */
inline fun CountryPicker.afterCountryChanged(crossinline text: (String) -> Unit) {
    countrySelected = { text.invoke(it) }
}
