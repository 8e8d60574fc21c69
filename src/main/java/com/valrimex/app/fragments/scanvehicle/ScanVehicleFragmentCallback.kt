/*
 * Lets the scan screen ask its owner to close it; ScanVehicleCoordinator implements it.
 */
package com.valrimex.app.fragments.scanvehicle

interface ScanVehicleFragmentCallback {
    fun dismiss()
}
