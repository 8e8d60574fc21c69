package com.valrimex.app.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet

/**
 * A text field for a card number. It keeps at most 19 digits and shows them in groups of four,
 * e.g. "4242 4242 4242 4242"; readers strip the spaces before use.
 */
class CardNumberEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ClearableEditText(context, attrs) {

    companion object {
        const val MAX_DIGITS = 19
        const val GROUP_SIZE = 4
    }

    private var isFormatting = false

    init {
        // Digits and the group spaces are accepted whatever the layout sets; the keyboard stays
        // numeric.
        keyListener = DigitsKeyListener.getInstance("0123456789 ")
        setRawInputType(InputType.TYPE_CLASS_NUMBER)

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The replace below calls this again; that nested call has nothing to do.
                if (isFormatting) return
                isFormatting = true
                format(editable)
                isFormatting = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun format(editable: Editable) {
        val text = editable.toString()
        val formatted = text.filter { it.isDigit() }.take(MAX_DIGITS)
            .chunked(GROUP_SIZE).joinToString(" ")
        if (formatted == text) return

        // The cursor stays behind the same number of digits as before.
        val digitsBeforeCursor = text.take(selectionEnd.coerceAtLeast(0)).count { it.isDigit() }
        editable.replace(0, editable.length, formatted)
        var cursor = 0
        var digitsSeen = 0
        while (cursor < formatted.length && digitsSeen < digitsBeforeCursor) {
            if (formatted[cursor].isDigit()) digitsSeen++
            cursor++
        }
        setSelection(cursor)
    }
}
