@file:JvmName("ExpiryDatePickerKt")

package com.valrimex.app.pickers

/**
 * Replaces any earlier callback, so only the latest one receives the picked date.
 */
fun ExpiryDatePicker.afterDateChanged(text: (String) -> Unit) {
    dateSelected = { text(it) }
}
