/*
 * Defines the settings sheet entries and how each is shown: title() maps every entry to its string
 * resource with the first letter upper-cased, and icon() returns null for all entries.
 */
package com.valrimex.app.fragments.settings

import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.valrimex.app.R

/**
 * Entries of the settings sheet. Each entry needs a branch in title().
 */
enum class SettingsMenuItem {
    PERSONAL_INFO,
    PHONE_NUMBER,
    PAYMENT_DETAILS,
    TERMS_AND_PRIVACY,
    CONTACT_SUPPORT,
    LOGOUT
}

fun SettingsMenuItem.title(resources: Resources): String {
    // capitalize() changes only the first character, so a string "phone number" becomes "Phone
    // number".
    return when (this) {
        SettingsMenuItem.PERSONAL_INFO -> resources.getString(R.string.personal_info).capitalize()
        SettingsMenuItem.PHONE_NUMBER -> resources.getString(R.string.phone_number).capitalize()
        SettingsMenuItem.PAYMENT_DETAILS -> resources.getString(R.string.payment_details).capitalize()
        SettingsMenuItem.TERMS_AND_PRIVACY -> resources.getString(R.string.terms_and_privacy).capitalize()
        SettingsMenuItem.CONTACT_SUPPORT -> resources.getString(R.string.contact_support).capitalize()
        SettingsMenuItem.LOGOUT -> resources.getString(R.string.logout).capitalize()
    }
}

fun SettingsMenuItem.icon(resources: Resources): Drawable? {
    // No entry has an icon, so callers must handle null.
    return null
}
