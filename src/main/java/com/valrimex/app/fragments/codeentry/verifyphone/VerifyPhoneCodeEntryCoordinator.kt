/*
 * Coordinator for the verify-phone code entry fragment. It starts the fragment with itself as
 * callback and, when the fragment asks, starts a child coordinator for either payment details or
 * the map.
 */
package com.valrimex.app.fragments.codeentry.verifyphone

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.map.MapCoordinator
import com.valrimex.app.fragments.paymentdetails.PaymentDetailsCoordinator

class VerifyPhoneCodeEntryCoordinator(navigator: Navigator) : BaseCoordinator(navigator), VerifyPhoneCodeEntryFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        val fragment = VerifyPhoneCodeEntryFragment()
        fragment.callback = this

        navigator.add(fragment, completion = completion)
    }

    override fun showPaymentDetailsFragment() {
        val paymentDetailsCoordinator = PaymentDetailsCoordinator(navigator)

        // The child is added first and started inside addChild's block; once its start completes,
        // makeMeRoot is called on it.
        addChild(paymentDetailsCoordinator) {
            paymentDetailsCoordinator.start {
                paymentDetailsCoordinator.makeMeRoot()
            }
        }
    }

    override fun showMapFragment() {
        val mapCoordinator = MapCoordinator(navigator)

        addChild(mapCoordinator) {
            mapCoordinator.start {
                mapCoordinator.makeMeRoot()
            }
        }
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
