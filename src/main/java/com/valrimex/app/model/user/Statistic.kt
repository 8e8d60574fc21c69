/*
 * Holds one statistic as unit, value and measurement strings read by Gson; every field is mutable
 * and nullable.
 */
package com.valrimex.app.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Statistic(
    @Expose
    @SerializedName("unit")
    var unit: String? = null,
    @Expose
    @SerializedName("value")
    var value: String? = null,
    @Expose
    @SerializedName("measurement")
    var measurement: String? = null
)
