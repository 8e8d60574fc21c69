/*
 * Wraps a Gson-read list of areas with a total count; both are null when absent.
 */
package com.valrimex.app.model.areas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AreasResponse (
    @Expose
    @SerializedName("total")
    var total: Int? = null,

    @Expose
    @SerializedName("areas")
    var areas: ArrayList<Area>? = null

)
