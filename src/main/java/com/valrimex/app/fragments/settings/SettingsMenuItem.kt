package com.valrimex.app.fragments.settings

/**
 * Entries of the settings sheet. Each entry needs a title branch in SettingsMenuItemKt.
 */
enum class SettingsMenuItem {
    PERSONAL_INFO,
    PHONE_NUMBER,
    PAYMENT_DETAILS,
    TERMS_AND_PRIVACY,
    CONTACT_SUPPORT,
    LOGOUT
}
