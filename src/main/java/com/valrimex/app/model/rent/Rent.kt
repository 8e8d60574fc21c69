/*
 * Holds one rental as read from JSON by Gson, with each property bound to a JSON key through
 * @SerializedName, and RentsList gathers these records into a page. Every property is nullable and
 * defaults to null, so a key missing from the payload leaves its property null rather than
 * failing.
 */
package com.valrimex.app.model.rent

import com.valrimex.app.model.devices.VehicleType
import com.valrimex.app.model.paginator.Pageable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Some Kotlin names differ from their keys: rentPhase reads "rentPhases" and deviceQRCode reads
 * "qrCode".
 */
data class Rent(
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
    @SerializedName("totalCost")
    var totalCost: Int? = null,
    @Expose
    @SerializedName("currency")
    var currency: String? = null,
    @Expose
    @SerializedName("duration")
    var duration: Int? = null,
    @Expose
    @SerializedName("rentPhases")
    var rentPhase: List<RentPhase>? = null,

    @Expose
    @SerializedName("qrCode")
    var deviceQRCode: String? = null,
    @Expose
    @SerializedName("deviceName")
    var deviceName: String? = null,

    @Expose
    @SerializedName("deviceClassType")
    var deviceClassType: VehicleType? = null,
    @Expose
    @SerializedName("running")
    var running: Boolean? = null
    ,
    @Expose
    @SerializedName("invoice")
    var invoice: String? = null

) : Pageable
