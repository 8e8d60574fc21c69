/*
 * Picks the first flow from stored state: unauthorized users verify their phone, and authorized
 * ones go to payment setup or to the map.
 */
package com.valrimex.app.mainactivity

import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.utils.prefs.UserPreferencesManager

enum class LaunchInstructor {
    VERIFY_PHONE,
    PAYMENT,
    MAP;

    companion object {
        fun configure(isAuthorized: Boolean, isPaymentProviderRegistered: Boolean): LaunchInstructor =
            when {
                isAuthorized -> {
                    // Each authorized call also posts the stored user to GlobalSignals.loggedIn.
                    GlobalSignals.instance.loggedIn.postValue(UserPreferencesManager.getUser())
                    when {
                        isPaymentProviderRegistered -> MAP
                        else -> PAYMENT
                    }
                }
                else -> VERIFY_PHONE
            }
    }
}
