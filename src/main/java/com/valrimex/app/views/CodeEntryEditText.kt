package com.valrimex.app.views

import android.content.res.ColorStateList
import android.content.Context
import android.util.AttributeSet

import com.chaos.view.PinView

/**
 * A PinView for verification codes. Once every item holds a digit, the item lines take the colour
 * set through setFilledItemLineColor; before that they keep the layout's line colours.
 */
class CodeEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PinView(context, attrs) {

    private val defaultLineColors: ColorStateList? = lineColors
    private var filledItemLineColor: Int? = null

    init {
        onNoLongerFilled { updateLineColor() }
        afterFilled { updateLineColor() }
    }

    /**
     * True when every item holds a character.
     */
    fun isFilled(): Boolean = (text?.length ?: 0) >= itemCount

    fun setFilledItemLineColor(color: Int) {
        filledItemLineColor = color
        updateLineColor()
    }

    private fun updateLineColor() {
        val filledColor = filledItemLineColor
        if (isFilled() && filledColor != null) {
            setLineColor(filledColor)
        } else {
            defaultLineColors?.let { setLineColor(it) }
        }
    }
}
