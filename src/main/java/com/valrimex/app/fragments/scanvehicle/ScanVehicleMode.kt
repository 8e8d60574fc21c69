/*
 * The two ways the scan screen takes a vehicle code: camera scan or typed entry.
 */
package com.valrimex.app.fragments.scanvehicle

enum class ScanVehicleMode {
    QR_SCAN,
    ENTER_CODE
}
