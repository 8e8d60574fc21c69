/*
 * Builds a non-cancelable AlertDialog from the title, message, icon and up to two AlertButton
 * values. The fields are read only when the framework calls onCreateDialog, so they must be
 * assigned before the fragment is shown. Unset fields are skipped, so a null button leaves that
 * slot out of the dialog.
 */
package com.valrimex.app.alertprompt

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class AlertPrompt: DialogFragment() {

    var title: String? = null
    var message: String? = null
    var iconId: Int? = null
    var positiveButton: AlertButton? = null
    var negativeButton: AlertButton? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return setupDialog()
    }

    private fun setupDialog(): Dialog {
        val context = context
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            val dialog = setupBuilder(builder)
            // With this false, back presses and outside touches don't close the dialog, so only
            // the button handlers below can dismiss it.
            isCancelable = false
            return dialog
        }

        return Dialog(requireContext())
    }

    private fun setupBuilder(builder: AlertDialog.Builder): AlertDialog {
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it)}
        // Passing null registers the button without a listener; getButton() only returns the
        // button view once show() has run.
        positiveButton?.let { builder.setPositiveButton(it.title, null) }
        negativeButton?.let { builder.setNegativeButton(it.title, null) }
        iconId?.let { builder.setIcon(it) }

        // Shows the dialog right away so the button views exist before listeners are attached.
        val dialog = builder.show()
        val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

        // Listeners are set after show() so a button can keep the dialog open
        positiveBtn?.setOnClickListener {
            positiveButton?.action?.let { it() }
            // The action always runs before any dismissal; when shouldDismissDialog is false, the
            // dialog stays up after the click.
            if (positiveButton?.shouldDismissDialog == true) {
                dialog.dismiss()
            }
        }

        negativeBtn?.setOnClickListener {
            negativeButton?.action?.let { it() }

            if (negativeButton?.shouldDismissDialog == true) {
                dialog.dismiss()
            }
        }

        return dialog
    }

}
