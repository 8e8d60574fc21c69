/*
 * Lets the terms and privacy fragment ask its owner to close it.
 */
package com.valrimex.app.fragments.termsandprivacy

interface TermsAndPrivacyFragmentCallback {
    fun dismiss()
}
