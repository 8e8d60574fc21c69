/*
 * Formats a Date in the default locale, either from a pattern string or from a DateFormat style
 * constant.
 */
package com.valrimex.app.extensions

import com.valrimex.app.app.log
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toStringWithPattern(pattern: String): String? {
    val formattedString: String?

    try {
        formattedString = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
    } catch (e: Exception) {
        log.logException(e)
        log.error("Date+Helper", "Fail to format date to string")
        return null
    }

    return formattedString
}

fun Date.formatToString(style: Int): String? {
    val formattedString: String?

    try {
        formattedString = DateFormat.getDateInstance(style, Locale.getDefault()).format(this)
    } catch (e: Exception) {
        log.logException(e)
        log.error("Date+Helper", "Fail to format date to string")
        return null
    }

    return formattedString
}
