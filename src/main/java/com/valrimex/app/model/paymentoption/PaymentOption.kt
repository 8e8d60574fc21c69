/*
 * Gson model for one stored payment card with its id, last digits and whether it is the primary
 * one.
 */
package com.valrimex.app.model.paymentoption

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * primary has no default value, so every constructor call must pass it.
 */
data class PaymentOption(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("lastDigits")
    @Expose
    var lastDigits: String? = null,
    @SerializedName("primary")
    @Expose
    var primary: Boolean?
)
