/*
 * Callback the billing info fragment uses to ask its owner to close it.
 */
package com.valrimex.app.fragments.billinginfo

interface BillingInfoFragmentCallback {
    fun dismiss()
}
