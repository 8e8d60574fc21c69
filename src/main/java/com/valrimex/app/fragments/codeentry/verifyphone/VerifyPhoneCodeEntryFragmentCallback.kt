/*
 * Navigation requests the verify-phone code entry fragment sends to its coordinator.
 */
package com.valrimex.app.fragments.codeentry.verifyphone

interface VerifyPhoneCodeEntryFragmentCallback {

    fun showPaymentDetailsFragment()

    fun showMapFragment()

    fun dismiss()
}
