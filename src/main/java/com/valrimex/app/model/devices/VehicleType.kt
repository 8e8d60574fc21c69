/*
 * Vehicle kinds; Gson matches the JSON type string to these constant names.
 */
package com.valrimex.app.model.devices

enum class VehicleType(value: String) {
    BIKE("BIKE"),
    SCOOTER("SCOOTER")
}
