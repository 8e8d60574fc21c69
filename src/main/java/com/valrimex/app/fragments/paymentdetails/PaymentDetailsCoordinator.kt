/*
 * Presents the payment-details fragment, registers itself as that fragment's callback, and handles
 * the fragment's map and dismiss requests through the shared navigator.
 */
package com.valrimex.app.fragments.paymentdetails

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.map.MapCoordinator

class PaymentDetailsCoordinator(navigator: Navigator) : BaseCoordinator(navigator), PaymentDetailsFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        val fragment = PaymentDetailsFragment()
        // Set before the fragment is added, so the fragment's callbacks reach this coordinator.
        fragment.callback = this
        navigator.add(fragment, completion = completion)
    }

    override fun showMap() {
        val coordinator = MapCoordinator(navigator)
        addChild(coordinator) {
            coordinator.start {
                // Runs after the child map coordinator has started, then calls makeMeRoot on it.
                coordinator.makeMeRoot()
            }
        }
    }

    override fun dismiss() {
        // Removes the screen from the navigator first, then detaches this coordinator from its
        // parent.
        navigator.remove()
        removeFromParent()
    }
}
