@file:JvmName("CountryPrefixPickerKt")

package com.valrimex.app.pickers.prefixpicker

fun CountryPrefixPicker.afterPrefixChanged(text: (String) -> Unit) {
    // This replaces any earlier callback, so only the latest one receives the chosen prefix.
    countryPrefixSelected = { prefix ->
        text(prefix)
    }
}
