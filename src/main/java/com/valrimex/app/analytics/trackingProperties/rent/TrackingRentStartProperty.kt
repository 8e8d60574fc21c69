/*
 * Rent-start analytics property that reports the numeric rent id under "rentId".
 */
package com.valrimex.app.analytics.trackingProperties.rent

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingRentStartProperty : TrackableProperty {

    data class RentId(val id: Int) : TrackingRentStartProperty()

    override val description: String
        get() = when(this) {
            is RentId -> "rentId"
        }
    /**
     * The value stays an Int, so RentId(42) yields 42 rather than "42".
     */
    override val value: Any?
        get() = when (this) {
            is RentId -> id
        }
}
