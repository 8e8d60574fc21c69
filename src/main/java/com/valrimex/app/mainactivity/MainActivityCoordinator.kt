/*
 * Roots the app's coordinator tree. start asks LaunchInstructor for the flow that matches the
 * stored access token and payment-provider flag. Each flow method, including the public
 * beta-status one, calls freeChildren first and then adds and starts one new child coordinator on
 * the shared navigator.
 */
package com.valrimex.app.mainactivity

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.betastatus.BetaStatusCoordinator
import com.valrimex.app.fragments.map.MapCoordinator
import com.valrimex.app.fragments.paymentdetails.PaymentDetailsCoordinator
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneCoordinator
import com.valrimex.app.utils.prefs.UserPreferencesManager

class MainActivityCoordinator(
    navigator: Navigator
) : BaseCoordinator(navigator) {

    override fun start(completion: (() -> Unit)?) {
        // Any non-null token counts as authorized; its content is not checked here.
        val accessToken = UserPreferencesManager.getAccessToken()
        val instructor = LaunchInstructor.configure(
            isAuthorized = accessToken != null,
            isPaymentProviderRegistered = UserPreferencesManager.getUserPaymentProviderRegistered() ?: false
        )
        when (instructor) {
            LaunchInstructor.VERIFY_PHONE -> startVerifyPhoneFlow(completion)
            LaunchInstructor.PAYMENT -> startPaymentFlow(completion)
            LaunchInstructor.MAP -> startMainFlow(completion)
        }
    }

    /**
     * Unlike the start flows, this one is public and passes a message through to the child
     * coordinator.
     */
    fun showBetaStatusFragment(message: String, completion: (() -> Unit)? = null) {

        freeChildren()
        BetaStatusCoordinator(navigator = navigator, message = message).also {
            this.addChild(it)
            it.start(completion)
        }
    }

    private fun startMainFlow(completion: (() -> Unit)?) {

        freeChildren()
        MapCoordinator(navigator = navigator).also {
            this.addChild(it)
            it.start(completion)
        }
    }

    private fun startVerifyPhoneFlow(completion: (() -> Unit)?) {

        freeChildren()
        VerifyPhoneCoordinator(navigator = navigator).also {
            this.addChild(it)
            it.start(completion)
        }
    }

    private fun startPaymentFlow(completion: (() -> Unit)?) {
        freeChildren()
        PaymentDetailsCoordinator(navigator = navigator).also {
            this.addChild(it)
            it.start(completion)
        }
    }
}
