/*
 * Shared fragment helpers: one pushes a view down by the status bar height, and one shows an API
 * error in an alert with a single OK button.
 */
package com.valrimex.app.fragments

import android.os.Build
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.valrimex.app.R
import com.valrimex.app.alertprompt.AlertButton
import com.valrimex.app.alertprompt.AlertPrompt
import com.valrimex.app.utils.WindowUtils
import com.valrimex.app.utils.error.APIError

abstract class BaseFragment : Fragment() {

  fun offsetByStatusBarSize(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The cast is unchecked, so the view must have ConstraintLayout params or this throws; each
      // call adds the height again.
      val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
      layoutParams.topMargin += WindowUtils.getStatusBarHeight(resources)
    }
  }

  fun showError(error: APIError) {
    val alert = AlertPrompt().apply {
      title = this@BaseFragment.getString(R.string.error)
      message = error.description
      positiveButton = AlertButton(this@BaseFragment.resources.getString(R.string.dialog_button_ok))
    }
    // With no fragment manager the alert is never shown.
    fragmentManager?.let {
      alert.show(it, "API Error")
    }
  }
}
