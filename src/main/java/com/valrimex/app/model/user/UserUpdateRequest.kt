package com.valrimex.app.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Personal info sent with PUT /users/{id}. Gson leaves null fields out of the body.
 */
data class UserUpdateRequest(
    @Expose @SerializedName("birthday") var birthday: String? = null,
    @Expose @SerializedName("firstName") var firstName: String? = null,
    @Expose @SerializedName("language") var language: String? = null,
    @Expose @SerializedName("lastName") var lastName: String? = null
)
