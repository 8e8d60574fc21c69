/*
 * Chooses a card brand icon from the digits typed so far.
 */
package com.valrimex.app.extensions

import android.graphics.drawable.Drawable
import android.text.Editable
import androidx.core.content.res.ResourcesCompat
import com.valrimex.app.R
import com.valrimex.app.app.App

val Editable.creditCardDrawable: Drawable? get() {
    val visa = "^4[0-9]{6,}$".toRegex()
    val mastercard = "^5[1-5][0-9]{5,}|222[1-9][0-9]{3,}|22[3-9][0-9]{4,}|2[3-6][0-9]{5,}|27[01][0-9]{4,}|2720[0-9]{3,}$".toRegex()

    // Spaces are removed first, so "4111 111" becomes seven digits and matches Visa. Input that
    // matches neither pattern gets the generic card icon, and the result is null when App.res is
    // null.
    return when {
        toString().removeWhiteSpaces().matches(visa) -> App.res?.let { ResourcesCompat.getDrawable(it, R.drawable.ic_visa, null) }
        toString().removeWhiteSpaces().matches(mastercard) -> App.res?.let { ResourcesCompat.getDrawable(it, R.drawable.mastercard, null) }
        else -> App.res?.let { ResourcesCompat.getDrawable(it, R.drawable.creditcard, null) }
    }
}
