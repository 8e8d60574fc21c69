/*
 * Starts the tutorial screen by creating a TutorialFragment, making itself its callback and adding
 * it through the navigator. A dismiss from the fragment removes the screen and detaches this
 * coordinator.
 */
package com.valrimex.app.fragments.tutorial

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator

class TutorialCoordinator(navigator: Navigator) :
    BaseCoordinator(navigator),
    TutorialFragmentCallback {
    override fun start(completion: (() -> Unit)?) {
        val tutorialFragment = TutorialFragment()
        tutorialFragment.callback = this
        navigator.add(tutorialFragment, completion = completion)
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
