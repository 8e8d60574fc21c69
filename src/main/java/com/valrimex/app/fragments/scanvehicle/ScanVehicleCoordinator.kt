/*
 * Opens the vehicle-scan screen as an added fragment that slides in and out from the bottom. It
 * also acts as that fragment's callback, so that a dismiss() call from the screen removes the
 * fragment and detaches this coordinator.
 */
package com.valrimex.app.fragments.scanvehicle

import com.valrimex.app.R
import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.CustomAnimation
import com.valrimex.app.coordinators.navigator.Navigator

class ScanVehicleCoordinator(navigator: Navigator) :
    BaseCoordinator(navigator),
    ScanVehicleFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        val fragment = ScanVehicleFragment()
        // Set before add(), so any dismiss() from the fragment reaches this coordinator.
        fragment.scanVehicleFragmentCallback = this
        val animation = CustomAnimation(
            R.animator.enter_from_bottom,
            R.animator.exit_to_bottom,
            R.animator.enter_from_bottom,
            R.animator.exit_to_bottom
        )
        navigator.add(fragment, animation, completion = completion)
    }

    override fun dismiss() {
        // The fragment is removed first, and then this coordinator is unlinked from its parent.
        navigator.remove()
        removeFromParent()
    }
}
