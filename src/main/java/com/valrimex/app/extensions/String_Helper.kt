/*
 * String extensions that strip whitespace, split expiry text, parse dates, map country names to
 * and from three-character codes through PhonePrefixStore, and wrap text in an HTML anchor.
 */
package com.valrimex.app.extensions

import com.valrimex.app.pickers.prefixpicker.model.Country
import com.valrimex.app.utils.phoneprefixes.PhonePrefixStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.removeWhiteSpaces() : String{
    val regex = Regex("\\s")
    return regex.replace(this,"")
}

/**
 * Splits on "/", so "12/25" gives month "12" and year "25". Text without a slash gives itself as
 * the month and null as the year.
 */
fun String.expiryMonth() : String?{
    val components = this.split("/")
    return if (components.isNotEmpty()) components[0] else null
}
fun String.expiryYear() : String?{
    val components = this.split("/")
    return if (components.size > 1) components[1] else null
}


fun String.parseToDateWithTime(): Date? {
    return try {
        // Parsing uses the device locale, and any parse failure returns null instead of throwing.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        null
    }
}

fun String.parseToDate(): Date? {
    return try {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        null
    }
}

fun String.convertToFullCountryName() : String{
    // An unknown code gives an empty string, while the reverse lookup below gives null.
    val country: Country? = PhonePrefixStore.getAllPhonePrefixes().firstOrNull { it.threeCharsCode == this }
    return country?.name
            ?: ""
}

fun String.convertToCountryCode() : String? {
    val country: Country? = PhonePrefixStore.getAllPhonePrefixes().firstOrNull { it.name == this }
    return country?.threeCharsCode
}

fun String.toLink(url : String) : String{
    return "<a href=\"$url\">$this</a>"
}


fun String.removeWhiteSpacesAtEnd() : String{
    var result = ""
    // Walks from the end, and the first non-space character sets the cut. For "ab  ", the reversed
    // string is "  ba" and 'b' sits at index 2, so the result is substring(0, 2) = "ab". An
    // all-space string gives "".
    this.reversed().forEachIndexed { index, char ->
        if (char != ' ' && result == ""){
            result = this.substring(0, this.length - index)
        }
    }
    return result
}
