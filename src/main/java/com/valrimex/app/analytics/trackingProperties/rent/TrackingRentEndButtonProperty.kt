/*
 * Rent-end-button analytics property that carries the rent's numeric id under the key "rentId".
 */
package com.valrimex.app.analytics.trackingProperties.rent

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingRentEndButtonProperty : TrackableProperty {

    data class RentId(val id: Int) : TrackingRentEndButtonProperty()

    override val description: String
        get() = when(this) {
            is RentId -> "rentId"
        }
    /**
     * The Int is returned boxed as Any?, not converted to text.
     */
    override val value: Any?
        get() = when(this) {
            is RentId -> id
        }
}
