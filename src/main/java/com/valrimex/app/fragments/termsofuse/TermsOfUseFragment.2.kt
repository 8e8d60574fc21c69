package com.valrimex.app.fragments.termsofuse

/**
 * Hands setTermsOfUseAccepted a lambda that forwards each flag unchanged to the callback.
 */
fun TermsOfUseFragment.termsAccepted(text: (Boolean) -> Unit) {
    setTermsOfUseAccepted { text(it) }
}
