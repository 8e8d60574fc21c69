/*
 * Shows the beta status screen: start builds the fragment with the given message and adds it
 * through the navigator, passing completion along.
 */
package com.valrimex.app.fragments.betastatus

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator

class BetaStatusCoordinator(
    navigator: Navigator,
    private val message: String
) : BaseCoordinator(navigator) {

    override fun start(completion: (() -> Unit)?) {
        val fragment = BetaStatusFragment.newInstance(message)

        navigator.add(fragment, completion = completion)
    }
}
