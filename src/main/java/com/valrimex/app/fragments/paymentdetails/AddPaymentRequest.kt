/*
 * Immutable holder pairing a payment token id with a user id and primary flag.
 */
package com.valrimex.app.fragments.paymentdetails

class AddPaymentRequest(val paymentTokenId: String, val userId: Int, val primary: Boolean)
