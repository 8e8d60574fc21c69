/*
 * Represents the three outcomes of a field check. A description, a color resource and Boolean
 * flags are all derived from which subclass an instance is.
 */
package com.valrimex.app.utils.uivalidation

import androidx.annotation.ColorRes
import com.valrimex.app.R

sealed class ValidationResult {

    /**
     * Only Ok and Failed carry a message, and Empty always describes itself as an empty string.
     */
    val description
        get(): String = when (this) {
            is Ok -> message
            is Empty -> ""
            is Failed -> message
        }

    /**
     * Only Failed is shown in coral, and Ok and Empty share lightGrey.
     */
    val color
        @ColorRes get() = when (this) {
            is Failed -> R.color.coral
            else -> R.color.lightGrey
        }

    val isValid
        get() = this is Ok

    val isEmpty
        get() = this is Empty

    val isFailed: Boolean
        get() = this is Failed

    class Ok(val message: String) : ValidationResult()

    class Empty() : ValidationResult()

    class Failed(val message: String) : ValidationResult()
}
