/*
 * Navigation requests from the profile screen, handled by its coordinator to open screens or close
 * the profile.
 */
package com.valrimex.app.fragments.profile

import com.valrimex.app.coordinators.navigator.Navigator

interface ProfileFragmentCallback {

    fun showBillingInfoFragment()

    fun showEditPhoneFragment()

    fun showTermsAndPrivacyFragment()

    fun showPromotionFragment(navigator: Navigator)

    fun dismiss()
}
