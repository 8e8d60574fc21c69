/*
 * Wraps the items Gson reads from the response; the list stays null when its key is absent.
 */
package com.valrimex.app.model.termsandconditions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TermsAndConditionsResponse(
    @Expose
    @SerializedName("termsConditonsDtoList")
    val termsConditionsDtoList: List<TermsAndConditionsItem>? = null
)
