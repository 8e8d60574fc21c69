/*
 * Builds, once per view model, the two documents the terms screen shows, terms first and privacy
 * second, with titles taken from string resources. This order sets the page and tab order.
 */
package com.valrimex.app.fragments.termsandprivacy

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.valrimex.app.R

class TermsAndPrivacyViewModel(application: Application) : AndroidViewModel(application) {

    val termsAndPrivacy : ArrayList<TermsAndPrivacy>

    init {
        termsAndPrivacy = arrayListOf(
            TermsAndPrivacy(application.getString(R.string.terms_and_conditons), "https://terms-host.example/terms/at_terms.html"),
            TermsAndPrivacy(application.getString(R.string.privacy_and_policy), "https://terms-host.example/terms/privacy.html")
        )
    }
}
