/*
 * Carries an email address for an update, and that address may be null.
 */
package com.valrimex.app.model.user

class EmailUpdateRequest(val email: String? = null)
