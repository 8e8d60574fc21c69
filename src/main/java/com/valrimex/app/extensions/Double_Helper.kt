/*
 * Formats doubles as price text and as text without a trailing .0.
 */
package com.valrimex.app.extensions

import java.math.RoundingMode
import java.text.DecimalFormat

val Double.priceToString: String get() {
    val decimalFormat = DecimalFormat("#.##")
    // CEILING rounds up, so 2.341 gives 2.35.
    decimalFormat.roundingMode = RoundingMode.CEILING
    return decimalFormat.format(this)
}

fun Double.removeDecimalsIfNecessary(): String {
    return if (this % 1.0 == 0.0) this.toInt().toString() else this.toString()
}
