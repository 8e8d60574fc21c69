package com.valrimex.app.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The user as the API returns it. Every field is nullable, so keys absent from the JSON stay
 * null. The tokens arrive only on sign-up and phone verification; statistic (the user's rent
 * statistics) is not stored locally.
 */
data class User(
    @Expose @SerializedName("id") var id: Int? = null,
    @Expose @SerializedName("uuid") var uuid: String? = null,
    @Expose @SerializedName("address") var address: List<UserAddress>? = null,
    @Expose @SerializedName("firstName") var firstName: String? = null,
    @Expose @SerializedName("lastName") var lastName: String? = null,
    @Expose @SerializedName("email") var email: String? = null,
    @Expose @SerializedName("emailVerified") var emailVerified: Boolean? = null,
    @Expose @SerializedName("phoneMobile") var phoneMobile: String? = null,
    @Expose @SerializedName("phoneMobileVerified") var phoneMobileVerified: Boolean? = null,
    @Expose @SerializedName("birthday") var birthday: String? = null,
    @Expose @SerializedName("language") var language: String? = null,
    @Expose @SerializedName("paymentProviderRegistered") var paymentProviderRegistered: Boolean? = null,
    @Expose @SerializedName("accessToken") var accessToken: String? = null,
    @Expose @SerializedName("refreshToken") var refreshToken: String? = null,
    @Expose @SerializedName("statistic") var statistic: List<Statistic>? = null
)
