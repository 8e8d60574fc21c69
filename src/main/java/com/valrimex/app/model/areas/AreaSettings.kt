/*
 * Holds one settings entry of an area, read by Gson.
 */
package com.valrimex.app.model.areas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AreaSettings (

        @Expose
        @SerializedName("testName")
        var testName: String? = null

)
