/*
 * Shows PromotionActivatorFragment on the navigator with slide-from-right animations and registers
 * itself as the fragment's callback, so the fragment's close and back actions come back here.
 * dismiss removes the fragment through the navigator and then detaches this coordinator from its
 * parent.
 */
package com.valrimex.app.fragments.promotionactivator

import com.valrimex.app.R
import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.CustomAnimation
import com.valrimex.app.coordinators.navigator.Navigator

class PromotionActivatorCoordinator(navigator: Navigator) : BaseCoordinator(navigator),
    PromotionActivatorFragmentCallBack{
    override fun start(completion: (() -> Unit)?) {
        val fragment = PromotionActivatorFragment()
        fragment.promotionActivatorFragmentCallBack = this

        navigator.add(fragment,
            CustomAnimation(
                R.animator.enter_from_right,
                R.animator.exit_to_right,
                R.animator.enter_from_right,
                R.animator.exit_to_right
            ),
            completion = completion)
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
