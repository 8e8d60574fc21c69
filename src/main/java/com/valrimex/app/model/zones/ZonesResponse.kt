/*
 * Wraps a Gson-parsed zone list together with the total reported alongside it.
 */
package com.valrimex.app.model.zones

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ZonesResponse(
    @SerializedName("total")
    @Expose
    var total: Int? = null,
    @SerializedName("zones")
    @Expose
    var zones: ArrayList<Zone>? = null
)
