/*
 * Holds one timed segment of a rental, listed under Rent's "rentPhases"; Gson fills each nullable
 * property from its named JSON key.
 */
package com.valrimex.app.model.rent

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * phase stays a raw String, not a PhaseState, so any value the JSON carries is accepted without
 * mapping.
 */
data class RentPhase(
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @Expose
    @SerializedName("startTime")
    var startTime: String? = null,
    @Expose
    @SerializedName("endTime")
    var endTime: String? = null,
    @Expose
    @SerializedName("price")
    var price: Int? = null,
    @Expose
    @SerializedName("duration")
    var duration: Int? = null,
    @Expose
    @SerializedName("phase")
    var phase: String? = null,
    @Expose
    @SerializedName("running")
    var running: Boolean? = null
)
