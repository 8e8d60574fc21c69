package com.valrimex.app.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/**
 * A text field for an email address: it opens the email keyboard, and its frame shows the
 * address's validation result through setBackground.
 */
class FLAEmailEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLAEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
