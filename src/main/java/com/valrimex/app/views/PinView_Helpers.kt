package com.valrimex.app.views

import android.text.Editable
import android.text.TextWatcher

import com.chaos.view.PinView

/**
 * Calls afterFilled with the code each time the text reaches the PinView's item count. Each call
 * adds one more listener.
 */
fun PinView.afterFilled(afterFilled: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            if (editable.length == itemCount) {
                afterFilled(editable.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * Calls onNoLongerFilled each time an edit takes the text from all items filled to fewer. Each
 * call adds one more listener.
 */
fun PinView.onNoLongerFilled(onNoLongerFilled: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        private var wasFilled = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            wasFilled = (s?.length ?: 0) >= itemCount
        }

        override fun afterTextChanged(editable: Editable) {
            if (wasFilled && editable.length < itemCount) {
                onNoLongerFilled()
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
