/*
 * Opens and closes the terms and privacy screen. start adds a new fragment through the navigator,
 * with this coordinator as the fragment's callback. dismiss removes the shown fragment and
 * detaches the coordinator from its parent.
 */
package com.valrimex.app.fragments.termsandprivacy

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator

class TermsAndPrivacyCoordinator(navigator: Navigator): BaseCoordinator(navigator), TermsAndPrivacyFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        TermsAndPrivacyFragment().apply {
            callback = this@TermsAndPrivacyCoordinator
        }.also {
            navigator.add(it, completion = completion)
        }
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
