/*
 * Gson builds one record per device from JSON, holding its position, pricing, energy level, lock
 * state, horn time and other fields, each of which stays null when its key is absent. The
 * mapVehicle property copies these values into a MapVehicle, so the map code works from its own
 * type rather than from this response model.
 */
package com.valrimex.app.model.devices

import com.valrimex.app.fragments.map.MapVehicle
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Device(

    @Expose @SerializedName("currency") var currency: String? = null,
    @Expose @SerializedName("description") var description: String? = null,
    @Expose @SerializedName("energyLevel") var energyLevel: Int? = null,
    @Expose @SerializedName("image") var image: String? = null,
    @Expose @SerializedName("latitude") var latitude: Double? = null,
    @Expose @SerializedName("longitude") var longitude: Double? = null,
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("price") var price: Int? = null,
    @Expose @SerializedName("priceTime") var priceTime: Int? = null,
    @Expose @SerializedName("qrCode") var qrCode: String? = null,
    @Expose @SerializedName("type") var type: VehicleType? = null,
    @Expose @SerializedName("locked") var locked: Boolean? = null,
    @Expose @SerializedName("state") var state: String? = null,
    @Expose @SerializedName("initPrice") var initPrice: Int? = null,
    @Expose @SerializedName("hornTimeInMs") var hornTimeInMs: Int? = null
) {
    /**
     * Builds a new MapVehicle on every read, so reassigning this Device's vars afterwards does not
     * change an instance already built.
     */
    val mapVehicle: MapVehicle get() {
        // Every field except description is passed by name, with image going in as imageURL; null
        // values pass through unchanged.
        return MapVehicle(qrCode = qrCode,
                latitude = latitude,
                longitude = longitude,
                type = type,
                name = name,
                imageURL = image,
                price = price,
                priceTime = priceTime,
                currency = currency,
                energyLevel = energyLevel,
                locked = locked,
                state = state,
                initPrice = initPrice,
                hornTimeInMs = hornTimeInMs
                )
    }
}
