/*
 * Wraps one non-null refresh token string in a request object.
 */
package com.valrimex.app.model.authentication

class RefreshTokenRequest(val refreshToken: String)
