package com.valrimex.app.views

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.content.ContextCompat

/**
 * A text field with a clear icon at its end. The icon shows while the field has focus and holds
 * text; tapping it empties the field.
 */
open class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLAEditText(context, attrs) {

    private val clearIcon: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
            // Sized to the text, so the icon does not make the field taller.
            val size = lineHeight
            setBounds(0, 0, size, size)
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) = updateClearIcon()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        updateClearIcon()
    }

    /**
     * Focus is followed here rather than through a focus listener, so a listener set by the
     * screen does not hide the icon logic.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    /**
     * A tap released on the icon clears the text and is consumed; every other touch is handled as
     * usual.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - compoundDrawablePadding - icon.bounds.width()
        ) {
            text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        // The field's own start, top and bottom drawables are kept.
        val drawables = compoundDrawables
        val showIcon = isFocused && !text.isNullOrEmpty()
        setCompoundDrawables(drawables[0], drawables[1], if (showIcon) clearIcon else null, drawables[3])
    }
}
