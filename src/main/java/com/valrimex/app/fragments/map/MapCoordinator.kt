/*
 * Drives the map screen's navigation. start creates a MapFragment, sets this coordinator as its
 * callback and adds it through the navigator. The fragment's callback then opens the profile,
 * vehicle-scan or tutorial flow, or removes the screen. Each flow is registered with addChild and
 * started, with no completion, inside the block passed to addChild.
 */
package com.valrimex.app.fragments.map

import com.valrimex.app.coordinators.BaseCoordinator
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.fragments.profile.ProfileCoordinator
import com.valrimex.app.fragments.scanvehicle.ScanVehicleCoordinator
import com.valrimex.app.fragments.tutorial.TutorialCoordinator

class MapCoordinator(navigator: Navigator) : BaseCoordinator(navigator),
    MapFragmentCallback {

    override fun start(completion: (() -> Unit)?) {
        val mapFragment = MapFragment()
        mapFragment.mapFragmentCallback = this
        navigator.add(mapFragment, completion = completion)
    }

    //MapFragmentCallback
    override fun showProfileFragment(navigator: Navigator) {
        val profileCoordinator = ProfileCoordinator(navigator)
        addChild(profileCoordinator) {
            profileCoordinator.start(null)
        }
    }

    override fun showScanVehicleFragment(navigator: Navigator) {
        val scanVehicleCoordinator = ScanVehicleCoordinator(navigator)
        addChild(scanVehicleCoordinator) {
            scanVehicleCoordinator.start(null)
        }
    }

    override fun showTutorialFragment() {
        // Unlike the profile and scan flows, this one uses the coordinator's own navigator rather
        // than one passed in.
        val tutorialCoordinator = TutorialCoordinator(navigator)
        addChild(tutorialCoordinator) {
            tutorialCoordinator.start(null)
        }
    }

    override fun dismiss() {
        navigator.remove()
        removeFromParent()
    }

}
