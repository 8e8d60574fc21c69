/*
 * Actions the map screen can ask of its coordinator, implemented by MapCoordinator.
 */
package com.valrimex.app.fragments.map

import com.valrimex.app.coordinators.navigator.Navigator

interface MapFragmentCallback {
    fun showProfileFragment(navigator: Navigator)
    fun showScanVehicleFragment(navigator: Navigator)
    fun showTutorialFragment()
    fun dismiss()
}
