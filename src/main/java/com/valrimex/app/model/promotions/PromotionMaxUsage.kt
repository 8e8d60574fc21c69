/*
 * Holds a promotion's usage cap as a number with a unit string; Gson fills both, and either may be
 * null.
 */
package com.valrimex.app.model.promotions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PromotionMaxUsage(
    @Expose
    @SerializedName("value")
    var value: Double? = null,

    @Expose
    @SerializedName("unit")
    var unit: String? = null
)
