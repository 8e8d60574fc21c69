/*
 * Holds one outline point of an area as Gson reads it: an id, a traverseOrder number, and latitude
 * and longitude, each null when missing from the JSON.
 */
package com.valrimex.app.model.areas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Vertex (

        @Expose
        @SerializedName("id")
        val id: Int? = null,

        @Expose
        @SerializedName("traverseOrder")
        val traverseOrder: Int? = null,

        @Expose
        @SerializedName("latitude")
        val latitude: Double? = null,

        @Expose
        @SerializedName("longitude")
        val longitude: Double? = null

)
