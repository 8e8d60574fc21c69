package com.valrimex.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.valrimex.app.R
import com.valrimex.app.utils.uivalidation.ValidationResult

/**
 * One line under a form telling whether its input is valid. Hidden while the input is empty.
 */
class ValidationStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Shows message in green for a valid result and in coral for a failed one. An empty result
     * hides the view, whatever the message.
     */
    fun displayStatus(validationResult: ValidationResult, message: String) {
        if (validationResult.isEmpty) {
            visibility = View.GONE
            return
        }
        val colorRes = if (validationResult.isValid) R.color.colorAccent else validationResult.color
        setTextColor(ContextCompat.getColor(context, colorRes))
        text = message
        visibility = View.VISIBLE
    }
}
