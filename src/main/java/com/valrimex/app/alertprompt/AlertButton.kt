/*
 * Holds one dialog button's label, optional click callback, and whether clicking closes the
 * dialog.
 */
package com.valrimex.app.alertprompt

class AlertButton(
        val title: String,
        val shouldDismissDialog: Boolean = true,
        val action: (() -> Unit)? = null) {

}
