/*
 * Starts the edit-phone code entry fragment with itself as the fragment's callback, and handles
 * that fragment's requests to close alone or together with the parent edit-phone flow.
 */
package com.valrimex.app.fragments.codeentry.editphone

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.phoneentry.editphone.EditPhoneCoordinatorCallback

class EditPhoneCodeEntryCoordinator(navigator: Navigator) : BaseCoordinator(navigator), EditPhoneCodeEntryFragmentCallback {

    var editPhoneCoordinatorCallback: EditPhoneCoordinatorCallback? = null

    override fun start(completion: (() -> Unit)?) {
        val fragment = EditPhoneCodeEntryFragment()
        fragment.callback = this

        navigator.add(fragment, completion = completion)
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }

    /**
     * Removes this screen first and then the parent flow; if editPhoneCoordinatorCallback is null,
     * only this screen closes.
     */
    override fun dismissToProfile() {
        dismiss()
        editPhoneCoordinatorCallback?.dismiss()
    }
}
