/*
 * Three charge bands that MapVehicle picks from a vehicle's energy level.
 */
package com.valrimex.app.fragments.map

enum class BatteryLevel {
    LOW,
    MEDIUM,
    FULL
}
