/*
 * Lets the host react when payment details pass or the user backs out.
 */
package com.valrimex.app.fragments.paymentdetails

interface PaymentDetailsFragmentCallback {
  fun showMap()
  fun dismiss()
}
