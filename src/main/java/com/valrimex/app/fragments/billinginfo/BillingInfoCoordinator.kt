/*
 * Shows the billing info screen and acts as its callback, so the fragment can ask to be closed.
 */
package com.valrimex.app.fragments.billinginfo

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator

class BillingInfoCoordinator(
    navigator: Navigator
) : BaseCoordinator(navigator), BillingInfoFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        val billingInfoFragment = BillingInfoFragment()
        // Set before the fragment is added, so dismiss can reach this coordinator.
        billingInfoFragment.billingInfoFragmentCallback = this

        navigator.add(
            billingInfoFragment,
            completion = completion
        )
    }

    /**
     * Removes the screen through the navigator, then detaches this coordinator from its parent.
     */
    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
