/*
 * Passes a terms-and-conditions request between screens sharing this view model; it stays null
 * until a screen sets it.
 */
package com.valrimex.app.sharedviewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest

class TermsOfUseCodeEntrySharedViewModel(application: Application) :
        AndroidViewModel(application) {

    var termsAndConditionsRequest: TermsAndConditionsRequest? = null

}
