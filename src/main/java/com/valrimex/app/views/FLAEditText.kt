package com.valrimex.app.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.valrimex.app.utils.uivalidation.ValidationResult

/**
 * The app's text field. Its frame shows the latest validation result of its content.
 */
open class FLAEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Frames the field in the result's colour: coral when it failed, light grey otherwise.
     */
    fun setBackground(validationResult: ValidationResult) {
        background = validationBackground(context, validationResult)
    }
}

/**
 * A rounded frame in the result's colour, shared by the text fields and text views that show a
 * validation result.
 */
internal fun validationBackground(context: Context, validationResult: ValidationResult): Drawable {
    val displayMetrics = context.resources.displayMetrics
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics)
        setStroke(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics).toInt(),
            ContextCompat.getColor(context, validationResult.color)
        )
    }
}
