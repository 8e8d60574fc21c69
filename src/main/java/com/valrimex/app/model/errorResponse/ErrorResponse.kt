/*
 * Gson model for an error body whose JSON keys "status", "error" and "message" map onto these
 * fields.
 */
package com.valrimex.app.model.errorResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key yields null rather than failing.
 */
data class ErrorResponse(
    @SerializedName("status")
    @Expose val statusCode: Int? = null,
    @SerializedName("error")
    @Expose val error: String? = null,
    @SerializedName("message")
    @Expose val message: String? = null
) : JSONConvertable
