/*
 * Holds one vehicle shown on the map, built from nullable fields. When it is built, latitude and
 * longitude become a LatLng position and energyLevel is bucketed into a BatteryLevel. Setting rent
 * also sets rentState and currentRent.
 */
package com.valrimex.app.fragments.map

import com.valrimex.app.model.devices.VehicleType
import com.valrimex.app.model.rent.Rent
import com.google.android.gms.maps.model.LatLng

data class MapVehicle(
    val qrCode: String? = null,
    private val latitude: Double? = null,
    private val longitude: Double? = null,
    val type: VehicleType? = null,
    val name: String? = null,
    val imageURL: String? = null,
    var price: Int? = null,
    var priceTime: Int? = null,
    var currency: String? = null,
    var energyLevel: Int? = null,
    var locked: Boolean? = null,
    var state: String? = null,
    var initPrice: Int? = null,
    var hornTimeInMs: Int? = null
) {

    private companion object {
        const val BOUNDARY_FOR_LOW_BATTERY_LEVEL = 30
        const val BOUNDARY_FOR_MEDIUM_BATTERY_LEVEL = 85
    }

    var rentState: RentState = RentState.NOT_RENTED
    var currentRent: Rent? = null
    var rent: Rent? = null
        set(rent) {
            // A null rent or one that isn't running gives NOT_RENTED, and ENDED_RENT is never
            // chosen here.
            rentState = if (rent?.running == true) {
                RentState.RENTED
            } else {
                RentState.NOT_RENTED
            }
            currentRent = rent
            field = rent
        }

    var position: LatLng? = null
    var batteryLevel: BatteryLevel? = null

    init {
        // position stays null unless both coordinates are given.
        if (latitude != null && longitude != null) {
            position = LatLng(latitude, longitude)
        }

        // The bucket is computed only here, so changing energyLevel later doesn't recompute
        // batteryLevel. For example, 29 gives LOW, 30 to 84 give MEDIUM and 85 gives FULL.
        energyLevel?.let { energy ->
            batteryLevel = when {
                energy < BOUNDARY_FOR_LOW_BATTERY_LEVEL -> BatteryLevel.LOW
                energy < BOUNDARY_FOR_MEDIUM_BATTERY_LEVEL -> BatteryLevel.MEDIUM
                else -> BatteryLevel.FULL
            }
        }

    }

}
