/*
 * Lets the promotion screen ask its owner to close it or open the activator.
 */
package com.valrimex.app.fragments.promotion

import com.valrimex.app.coordinators.navigator.Navigator

interface PromotionFragmentCallback {

    fun dismiss()

    fun showPromotionActivator(navigator: Navigator)
}
