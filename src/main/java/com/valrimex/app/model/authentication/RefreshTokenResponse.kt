/*
 * Gson fills the user id and both tokens from same-named JSON keys.
 */
package com.valrimex.app.model.authentication

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(

        @Expose @SerializedName("userId") var userId: Int? = null,
        @Expose @SerializedName("accessToken") var accessToken: String? = null,
        @Expose @SerializedName("refreshToken") var refreshToken: String? = null
) {
    /**
     * False if any of the three keys was missing or null.
     */
    fun isValid(): Boolean =
            userId != null && accessToken != null && refreshToken != null

}
