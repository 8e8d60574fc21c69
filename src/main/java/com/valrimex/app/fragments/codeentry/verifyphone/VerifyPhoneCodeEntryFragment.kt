/*
 * Code entry screen for the phone verification flow. It creates a CodeEntryViewModel with
 * authentication and terms repositories and reads a TermsOfUseCodeEntrySharedViewModel shared
 * across the activity. On a verified code it routes to the map or to payment details, sends any
 * stored terms request, and posts the response data to GlobalSignals.loggedIn. The system back
 * press asks the callback to dismiss.
 */
package com.valrimex.app.fragments.codeentry.verifyphone

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.data.TermsAndConditionsRepository
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.codeentry.BaseCodeEntryFragment
import com.valrimex.app.fragments.codeentry.CodeEntryViewModel
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.sharedviewmodels.TermsOfUseCodeEntrySharedViewModel
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe

class VerifyPhoneCodeEntryFragment : BaseCodeEntryFragment(), OnBackPressed {

    var callback: VerifyPhoneCodeEntryFragmentCallback? = null
    /**
     * Assigned in initializeDependencies, and only when activity is non-null.
     */
    private lateinit var termsOfUseCodeEntrySharedViewModel: TermsOfUseCodeEntrySharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFromViewModel()
    }

    override fun onBackPressed(): Boolean {
        callback?.dismiss()

        return true
    }

    private fun initializeDependencies() {
        activity?.let { activity ->
            viewModel = ViewModelProviders.of(this, viewModelFactory {
                val application = activity.application
                val authenticationRepository = AuthenticationRepository()
                val termsAndConditionsRepository = TermsAndConditionsRepository()

                CodeEntryViewModel(application, authenticationRepository, termsAndConditionsRepository = termsAndConditionsRepository)
            }).get(CodeEntryViewModel::class.java)

            // Scoped to the activity rather than this fragment, so it is the same instance other
            // fragments of that activity get.
            termsOfUseCodeEntrySharedViewModel = ViewModelProviders.of(activity).get(TermsOfUseCodeEntrySharedViewModel::class.java)
        }

    }

    private fun bindFromViewModel() {
        viewModel.verifyCode.nonNull().observe(viewLifecycleOwner) { response ->
            response.data?.apply {
                // A null paymentProviderRegistered counts as not registered, so it also leads to
                // payment details.
                if (paymentProviderRegistered == true) {
                    // Payment provider already registered
                    callback?.showMapFragment()
                } else {
                    // No payment provider registered yet, so payment details are needed
                    callback?.showPaymentDetailsFragment()
                }

                // Runs after navigation has been requested; nothing is sent when no terms request
                // is stored.
                termsOfUseCodeEntrySharedViewModel.termsAndConditionsRequest?.let { termsAndConditionsRequest ->
                    viewModel.acceptTermsAndConditions(termsAndConditionsRequest)
                }

                // postValue delivers the value on the main thread later, and receivers get the
                // whole verify response data.
                GlobalSignals.instance.loggedIn.postValue(this)
            }
        }
    }
}
