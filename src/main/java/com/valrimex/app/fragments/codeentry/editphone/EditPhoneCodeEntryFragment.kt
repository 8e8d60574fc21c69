/*
 * Code entry screen for the edit-phone flow. It builds a CodeEntryViewModel with authentication
 * and user repositories and reacts to a verified code by reporting the phone number to analytics
 * and asking its callback to dismiss back to the profile. The layout's back button and the system
 * back press both ask the callback to dismiss. viewModel is assigned in onCreate, before
 * onViewCreated observes it.
 */
package com.valrimex.app.fragments.codeentry.editphone

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.codeentry.BaseCodeEntryFragment
import com.valrimex.app.fragments.codeentry.CodeEntryViewModel
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe

import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.data.UserRepository

import com.valrimex.app.analytics.AnalyticsHelper

class EditPhoneCodeEntryFragment : BaseCodeEntryFragment(), OnBackPressed {

    var callback: EditPhoneCodeEntryFragmentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFromViewModel()
        setUpUI()
        initBackButtonListener()
    }

    override fun onBackPressed(): Boolean {
        callback?.dismiss()

        return true
    }

    private fun initializeDependencies() {
        activity?.let { activity ->
            context?.let {
                // The factory lambda runs only when ViewModelProviders has no stored
                // CodeEntryViewModel for this fragment, so the repositories are created once per
                // view model rather than on every onCreate.
                viewModel = ViewModelProviders.of(this, viewModelFactory {
                    val application = activity.application
                    val authenticationRepository = AuthenticationRepository()
                    val userRepository = UserRepository()

                    CodeEntryViewModel(application, authenticationRepository, userRepository)
                }).get(CodeEntryViewModel::class.java)
            }
        }
    }

    private fun bindFromViewModel() {
        viewModel.verifyCode.nonNull().observe(viewLifecycleOwner) { response ->
            response.data?.apply {
                phoneMobile?.let {
                    AnalyticsHelper.setPhoneNumberForCurrentUser(it)
                }

                callback?.dismissToProfile()
            }
        }
    }

    private fun setUpUI() {
        // Called from onViewCreated, so view is already set when it is dereferenced here.
        view!!.findViewById<Button>(R.id.backButton).text = resources.getString(R.string.back).capitalize()
        view!!.findViewById<Button>(R.id.backButton).visibility = View.VISIBLE
    }

    private fun initBackButtonListener() {
        view!!.findViewById<Button>(R.id.backButton).setOnClickListener {
            callback?.dismiss()
        }
    }
}
