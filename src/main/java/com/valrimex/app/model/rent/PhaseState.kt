/*
 * Lists the three rental phase kinds, each carrying its own name as a string value.
 */
package com.valrimex.app.model.rent

enum class PhaseState(var value: String) {
    RESERVATION("RESERVATION"),
    RIDE("RIDE"),
    PARK("PARK")
}
