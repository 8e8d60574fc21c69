package com.valrimex.app.fragments.phoneentry.editphone

/**
 * EditPhoneCoordinator implements this and passes itself to the code entry coordinator.
 */
interface EditPhoneCoordinatorCallback {
    // Notifies the delegate that the child coordinator has finished.
    fun dismiss()
}
