/*
 * Describes one zone as Gson maps it from JSON: identity, name, map coordinates and an image link.
 */
package com.valrimex.app.model.zones

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON leave their property null.
 */
data class Zone(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("latitude")
    @Expose
    var latitude: Double? = null,
    @SerializedName("longitude")
    @Expose
    var longitude: Double? = null,
    @SerializedName("imageLink")
    @Expose
    var imageLink: String? = null
)
