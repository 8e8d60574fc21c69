/*
 * Drives the edit-phone flow. start shows EditPhoneFragment with this coordinator as its callback.
 * When the fragment asks for code entry, a child EditPhoneCodeEntryCoordinator is created and
 * wired back to this coordinator. dismiss closes the screen and detaches this coordinator.
 */
package com.valrimex.app.fragments.phoneentry.editphone

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.codeentry.editphone.EditPhoneCodeEntryCoordinator

class EditPhoneCoordinator (navigator: Navigator) : BaseCoordinator(navigator), EditPhoneFragmentCallback, EditPhoneCoordinatorCallback {
    override fun start(completion: (() -> Unit)?) {
        val editPhoneFragment = EditPhoneFragment()
        editPhoneFragment.callback = this
        navigator.add(editPhoneFragment, completion = completion)
    }

    override fun showCodeEntryFragment() {
        val coordinator = EditPhoneCodeEntryCoordinator(navigator)
        coordinator.editPhoneCoordinatorCallback = this
        addChild(coordinator) {
            coordinator.start(null)
        }
    }

    /**
     * One implementation serves both callback interfaces, so the fragment's back or cancel action
     * and the child coordinator finishing take the same path.
     */
    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }
}
