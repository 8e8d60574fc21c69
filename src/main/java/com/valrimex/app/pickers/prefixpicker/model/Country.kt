/*
 * Holds a country's name, phone prefix and two code strings, each optional and null by default.
 */
package com.valrimex.app.pickers.prefixpicker.model

data class Country(
        val name: String? = null,
        val phonePrefix: String? = null,
        val code: String? = null,
        val threeCharsCode: String? = null
)
