/*
 * Opens the profile screen and routes its navigation requests. start adds a ProfileFragment that
 * reports back to this coordinator. Each show method builds a child coordinator for the next
 * screen, registers it with addChild and starts it in the block passed there. dismiss removes the
 * screen through the navigator and then detaches this coordinator from its parent.
 */
package com.valrimex.app.fragments.profile

import com.valrimex.app.R
import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.CustomAnimation
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.billinginfo.BillingInfoCoordinator
import com.valrimex.app.fragments.phoneentry.editphone.EditPhoneCoordinator
import com.valrimex.app.fragments.promotion.PromotionCoordinator
import com.valrimex.app.fragments.termsandprivacy.TermsAndPrivacyCoordinator

class ProfileCoordinator(navigator: Navigator) : BaseCoordinator(navigator), ProfileFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        ProfileFragment().apply {
            // The fragment sends its navigation requests to this coordinator through this
            // callback.
            profileFragmentCallback = this@ProfileCoordinator
            // Enter, exit and pop use the same slide animations. It goes on the back stack, so
            // dismiss pops it.
            navigator.add(this, CustomAnimation(R.animator.enter_from_bottom, R.animator.exit_to_bottom, R.animator.enter_from_bottom, R.animator.exit_to_bottom), completion = completion)
        }
    }

    override fun showBillingInfoFragment() {
        val coordinator = BillingInfoCoordinator(navigator)
        addChild(coordinator) { coordinator.start(null) }
    }

    override fun showEditPhoneFragment() {
        val coordinator = EditPhoneCoordinator(navigator)
        addChild(coordinator) { coordinator.start(null) }
    }

    override fun showTermsAndPrivacyFragment() {
        val coordinator = TermsAndPrivacyCoordinator(navigator)
        addChild(coordinator) { coordinator.start(null) }
    }

    /**
     * Unlike the other show methods, this child gets the navigator passed in, not this
     * coordinator's own.
     */
    override fun showPromotionFragment(navigator: Navigator) {
        val coordinator = PromotionCoordinator(navigator)
        addChild(coordinator) { coordinator.start(null) }
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
