/*
 * Holds one terms-and-conditions entry read from JSON by Gson; its raw type string stays private
 * and is exposed only as an enum.
 */
package com.valrimex.app.model.termsandconditions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TermsAndConditionsItem(
    @Expose
    @SerializedName("id")
    val id: String? = null,
    @Expose
    @SerializedName("url")
    val url: String? = null,
    @Expose
    @SerializedName("type")
    private val itemType: String? = null,
) {
    /**
     * Computed on every read; a null or unmatched raw type, such as "OTHER", falls back to PROMO
     * instead of failing.
     */
    val type: TermsAndConditionsItemType
        get() =
            when (itemType) {
                "PROMO" -> TermsAndConditionsItemType.PROMO
                "TERMS" -> TermsAndConditionsItemType.TERMS
                "PRIVACY" -> TermsAndConditionsItemType.PRIVACY
                else -> TermsAndConditionsItemType.PROMO
            }
}
