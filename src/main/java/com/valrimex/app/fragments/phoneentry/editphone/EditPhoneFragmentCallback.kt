package com.valrimex.app.fragments.phoneentry.editphone

/**
 * EditPhoneCoordinator implements this and is set as the fragment's callback.
 */
interface EditPhoneFragmentCallback {
    // Notifies the delegate that the code entry fragment has to be shown.
    fun showCodeEntryFragment()

    // Notifies the delegate that the screen has dismiss.
    fun dismiss()
}
