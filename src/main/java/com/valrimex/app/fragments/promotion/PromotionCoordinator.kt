/*
 * Presents the promotion fragment with a slide-from-bottom animation, acts as its callback and
 * owns the child coordinator for the activator screen. The fragment's close button and back press
 * both end in dismiss, which removes the fragment and detaches this coordinator from its parent.
 */
package com.valrimex.app.fragments.promotion

import com.valrimex.app.R
import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.CustomAnimation
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.promotionactivator.PromotionActivatorCoordinator

class PromotionCoordinator(navigator: Navigator) : BaseCoordinator(navigator),
    PromotionFragmentCallback {


    override fun start(completion: (() -> Unit)?) {

        val fragment = PromotionFragment()

        // Set before the fragment is added, so its first click or back press reaches this
        // coordinator.
        fragment.promotionFragmentCallback = this

        navigator.add(
            fragment, CustomAnimation(
                R.animator.enter_from_bottom,
                R.animator.exit_to_bottom,
                R.animator.enter_from_bottom,
                R.animator.exit_to_bottom

            ),
            completion = completion
        )
    }

    override fun showPromotionActivator(navigator: Navigator) {
        // The navigator comes from the fragment and targets that fragment's own overlay container.
        val promotionActivatorCoordinator = PromotionActivatorCoordinator(navigator)
        addChild(promotionActivatorCoordinator) {
            promotionActivatorCoordinator.start(null)
        }
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
