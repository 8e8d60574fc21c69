/*
 * Describes one promotion as Gson maps it: its code, validity window as strings, kind, total and
 * remaining value, and an optional usage cap.
 */
package com.valrimex.app.model.promotions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var defaulting to null, so any key missing from the JSON stays null.
 */
data class Promotion(
    @SerializedName("code")
    @Expose
    var code: String? = null,

    @SerializedName("validFrom")
    @Expose
    var validFrom: String? = null,

    @SerializedName("validTo")
    @Expose
    var validTo: String? = null,

    @SerializedName("codeType")
    @Expose
    var codeType: CodeType? = null,

    @SerializedName("totalValue")
    @Expose
    var totalValue: Double? = null,

    @SerializedName("remainingValue")
    @Expose
    var remainingValue: Double? = null,

    @SerializedName("maxUsage")
    @Expose
    var maxUsage: PromotionMaxUsage? = null
)
