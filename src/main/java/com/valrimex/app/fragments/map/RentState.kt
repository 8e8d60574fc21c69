/*
 * Rental states for a map vehicle; MapVehicle's rent setter picks only NOT_RENTED or RENTED.
 */
package com.valrimex.app.fragments.map

enum class RentState {
    NOT_RENTED,
    RENTED,
    ENDED_RENT
}
