package com.valrimex.app.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.valrimex.app.utils.uivalidation.ValidationResult

/**
 * The app's text view for values picked elsewhere (a prefix, an expiry date). Its frame shows the
 * latest validation result of that value.
 */
open class FLATextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Frames the text in the result's colour: coral when it failed, light grey otherwise.
     */
    fun setBackground(validationResult: ValidationResult) {
        background = validationBackground(context, validationResult)
    }
}
