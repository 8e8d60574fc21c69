/*
 * Holds the two authentication states: logged out and logged in.
 */
package com.valrimex.app.model.authentication

enum class AuthenticationStatus {
    LOGGED_OUT,
    LOGGED_IN
}
