/*
 * Contract through which the verify-phone fragment hands navigation to its coordinator.
 */
package com.valrimex.app.fragments.phoneentry.verifyphone

interface VerifyPhoneFragmentCallback {
    fun showCodeEntryFragment()
    fun dismiss()
}
