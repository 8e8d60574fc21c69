package com.valrimex.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

/** Invokes external apps to perform specific tasks. */
open class ExternalIntentHelper(private val context: Context) {

    private lateinit var externalIntent: Intent

    /** Opens email app with pre-filled receiver, subject and message. */
    fun sendEmail(mailTo: String, subject: String, message: String, intentTitle: String) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        externalIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("$MAIL_TO$mailTo"))
        externalIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        externalIntent.putExtra(Intent.EXTRA_TEXT, message)
        // Wrapping in a chooser shows intentTitle and lets the user pick an app each time.
        ContextCompat.startActivity(
                context,
                Intent.createChooser(externalIntent, intentTitle),
                null
        )
    }

    /** Opens phone app to make a call to the passed number.
     * The call is not initiated automatically. */
    fun makeCall(numberToCall: String) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        externalIntent = Intent(Intent.ACTION_DIAL, Uri.parse("$TEL_TO$numberToCall"))
        ContextCompat.startActivity(context, externalIntent, null)
    }

    fun openPDFLinkInExternalApp(link: String){
        // The link is parsed unchanged; if no installed app can view it, startActivity throws
        // ActivityNotFoundException.
        externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        ContextCompat.startActivity(context, externalIntent, null)
    }

    private companion object {
        const val MAIL_TO = "mailto:"
        const val TEL_TO = "tel:"
    }
}
