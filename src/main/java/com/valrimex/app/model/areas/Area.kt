/*
 * Describes one map area as Gson reads it from JSON: its type, weight, outline vertices, settings,
 * and rules such as speed limit, parking restriction and price discounts.
 */
package com.valrimex.app.model.areas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so keys missing from the JSON leave nulls instead
 * of failing, and callers must check each value.
 */
data class Area (
        @Expose
        @SerializedName("id")
        val id: Int? = null,

        @Expose
        @SerializedName("type")
        val type: AreaType? = null,

        @Expose
        @SerializedName("weight")
        val weight: Int? = null,

        @Expose
        @SerializedName("vertices")
        val vertices: ArrayList<Vertex>? = null,

        @Expose
        @SerializedName("settings")
        val settings: List<AreaSettings>? = null,

        @Expose
        @SerializedName("speedLimit")
        val speedLimit: Int? = null,


        @Expose
        @SerializedName("parkRestriction")
        val parkRestriction: Boolean? = null,

        @Expose
        @SerializedName("initPriceDiscount")
        val initPriceDiscount: Int? = null,

        @Expose
        @SerializedName("priceDiscount")
        val priceDiscount: Int? = null

)
