/*
 * Shows or hides the on-screen keyboard for a view through InputMethodManager. A null view or
 * context, or a service that is not an InputMethodManager, makes either call return without
 * touching the keyboard.
 */
package com.valrimex.app.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftInputHelper {

    fun showSoftInput(context: Context?, inputView: View?){
        // Focus is still requested when the context is null; only the keyboard step is skipped.
        inputView?.requestFocus()
        inputView?.let {
            val imm: InputMethodManager =
                context?.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as? InputMethodManager ?: return

            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideSoftInput(context: Context?, inputView: View?){
        inputView?.let {
            val imm: InputMethodManager =
                context?.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as? InputMethodManager ?: return

            imm.hideSoftInputFromWindow(inputView.windowToken, 0)
        }
    }
}
