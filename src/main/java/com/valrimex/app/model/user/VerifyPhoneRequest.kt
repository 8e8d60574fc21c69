package com.valrimex.app.model.user

/**
 * Both fields are non-null; callers send an empty string where a value is missing.
 */
data class VerifyPhoneRequest(
    val phoneCountryCode: String,
    val phoneNumber: String
)
