/*
 * Shows the verify-phone fragment and acts as its callback, so the fragment's requests to advance
 * or close are handled here against the shared navigator and the coordinator tree.
 */
package com.valrimex.app.fragments.phoneentry.verifyphone

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.codeentry.verifyphone.VerifyPhoneCodeEntryCoordinator

class VerifyPhoneCoordinator(navigator: Navigator) : BaseCoordinator(navigator), VerifyPhoneFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        navigator.add(
            VerifyPhoneFragment().apply {
                callback = this@VerifyPhoneCoordinator
            },
            completion = completion
        )
    }

    //region VerifyPhoneFragmentCallback

    override fun showCodeEntryFragment() {
        val childCoordinator = VerifyPhoneCodeEntryCoordinator(navigator)
        // Registered as a child before starting, so it is tracked in this coordinator's tree.
        addChild(childCoordinator)
        childCoordinator.start(null)
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }

    //endregion
}
