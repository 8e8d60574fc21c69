/*
 * Groups a phone country code, a number and a token for sign-up; none of them may be null.
 */
package com.valrimex.app.model.user

class SignUpRequest(
    val phoneCountryCode: String,
    val phoneNumber: String,
    val token: String
)
