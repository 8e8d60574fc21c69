package com.valrimex.app.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One address of a user; country holds a country code, not a name.
 */
data class UserAddress(
    @Expose @SerializedName("addressLine1") var addressLine1: String? = null,
    @Expose @SerializedName("addressLine2") var addressLine2: String? = null,
    @Expose @SerializedName("addressType") var addressType: AddressType? = null,
    @Expose @SerializedName("city") var city: String? = null,
    @Expose @SerializedName("country") var country: String? = null,
    @Expose @SerializedName("zipCode") var zipCode: String? = null
)
