/*
 * Gson fills a message and a private raw status string, which is exposed only through status.
 */
package com.valrimex.app.model.betastatus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BetaStatusResponse(

    @Expose @SerializedName("message") var message: String? = null,
    @Expose @SerializedName("status") private var statusString: String? = null

) {
    /**
     * Case-sensitive match: "on", null or any other text gives null.
     */
    val status: BetaStatus?
        get() = when (statusString) {
            "ON" -> BetaStatus.ON
            "OFF" -> BetaStatus.OFF
            else -> null
        }
}
