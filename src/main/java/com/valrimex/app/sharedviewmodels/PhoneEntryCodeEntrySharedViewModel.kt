/*
 * Carries a phone prefix and number between screens; both stay null until a screen assigns them.
 */
package com.valrimex.app.sharedviewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class PhoneEntryCodeEntrySharedViewModel(application: Application) :
        AndroidViewModel(application) {

    var phonePrefix: String? = null
    var phoneNumber: String? = null

}
