/*
 * Drives a phone-number entry screen that has two layouts, one for verifying a phone and one for
 * editing it, chosen by the subclass's type. onCreate builds a type-specific view model plus an
 * activity-scoped shared view model and registers observers. onCreateView then inflates the
 * matching layout into the same five view fields. onViewCreated wires user input into the view
 * model and fills the views from it. When the view model reports a retrieved response, the current
 * prefix and number are copied into the shared view model.
 */
package com.valrimex.app.fragments.phoneentry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.R
import com.valrimex.app.data.AuthenticationRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.afterTextChanged
import com.valrimex.app.extensions.displayValidationMessage
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.fragments.phoneentry.editphone.EditPhoneViewModel
import com.valrimex.app.fragments.phoneentry.verifyphone.VerifyPhoneViewModel
import com.valrimex.app.pickers.prefixpicker.CountryPrefixPicker
import com.valrimex.app.pickers.prefixpicker.afterPrefixChanged
import com.valrimex.app.sharedviewmodels.PhoneEntryCodeEntrySharedViewModel
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.uivalidation.ValidationResult
import com.valrimex.app.views.ClearableEditText
import com.valrimex.app.views.FLAEditText
import com.valrimex.app.views.FLATextView
import com.valrimex.app.views.ValidationStatusView

abstract class BasePhoneEntryFragment: BaseFragment() {

    private lateinit var countryPhonePrefixTextView: FLATextView
    private lateinit var phoneNumberEditText: FLAEditText
    private lateinit var confirmButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var statusView: ValidationStatusView

    /**
     * Assigned in initializeDependencies, and only when both activity and context are non-null.
     */
    protected lateinit var viewModel: BasePhoneEntryViewModel
    private lateinit var sharedViewModel: PhoneEntryCodeEntrySharedViewModel
    /**
     * A single picker instance is created on first use and reused for every prefix click and for
     * the prefix-change callback.
     */
    protected val countryPrefixPicker by lazy {
        CountryPrefixPicker()
    }

    /**
     * Read in onCreate and onCreateView, so a subclass must have it set before onCreate runs.
     */
    abstract var type: PhoneEntryType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeDependencies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return when (type) {
            PhoneEntryType.VERIFY_PHONE -> initVerifyPhoneViews(inflater, container)
            PhoneEntryType.EDIT_PHONE -> initEditPhoneViews(inflater, container)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindData()
        initListeners(view)
    }

    /**
     * The per-screen view model is scoped to this fragment. The shared one is scoped to the
     * activity, so any fragment of the same activity gets the same instance. Observers are
     * registered here, before onCreateView assigns the view fields they write to.
     */
    private fun initializeDependencies() {
        activity?.let { activity ->
            context?.let {
                viewModel = when (type) {
                    PhoneEntryType.VERIFY_PHONE -> {
                        ViewModelProviders.of(
                            this,
                            viewModelFactory {
                                VerifyPhoneViewModel(
                                    activity.application,
                                    AuthenticationRepository()
                                )
                            })
                                .get(VerifyPhoneViewModel::class.java)
                    }
                    PhoneEntryType.EDIT_PHONE -> {
                        ViewModelProviders.of(
                            this,
                            viewModelFactory {
                                EditPhoneViewModel(
                                    activity.application,
                                    UserRepository()
                                )
                            })
                                .get(EditPhoneViewModel::class.java)
                    }
                }
                sharedViewModel = ViewModelProviders.of(activity).
                    get(PhoneEntryCodeEntrySharedViewModel::class.java)
            }
        }

        setUpObservers()
    }

    private fun bindData() {
        bindToViewModel()
        bindFromViewModel()
    }

    /**
     * Each user edit, prefix choice and confirm tap is pushed into the view model. The confirm tap
     * is posted rather than set directly.
     */
    private fun bindToViewModel() {
        phoneNumberEditText.afterTextChanged {
            viewModel.phoneNumber.value = it
        }

        countryPrefixPicker.afterPrefixChanged {
            viewModel.phonePrefix.value = it
        }

        confirmButton.setOnClickListener {
            viewModel.verifyButtonPressed.postValue(Unit)
        }
    }

    /**
     * Runs after bindToViewModel and pushes the view model's current values back into the views.
     * Because the view model outlives the view, text entered earlier reappears when the view is
     * recreated.
     */
    private fun bindFromViewModel() {
        phoneNumberEditText.setText(viewModel.phoneNumber.value)
        countryPhonePrefixTextView.text = viewModel.phonePrefix.value
    }

    private fun setUpObservers() {
        viewModel.validatePhoneNumber.nonNull().observe(this) {
            phoneNumberEditText.setBackground(it)
        }

        viewModel.validatePhonePrefix.nonNull().observe(this) {
            countryPhonePrefixTextView.setBackground(it)
        }

        // Keeps the prefix label in sync with changes made after the initial bind, such as picker
        // selections.
        viewModel.phonePrefix.nonNull().observe(this) {
            countryPhonePrefixTextView.text = it
        }

        viewModel.verifyEnabled.nonNull().observe(this) {
            confirmButton.isEnabled = it
        }

        // Shows the error as a failed status. A null description is shown as "?".
        viewModel.errorHandler.nonNull().observe(this) {
            statusView.displayStatus(ValidationResult.Failed(""), it.description ?: "?")
        }

        viewModel.progressBarIsAnimating.nonNull().observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Copies whatever prefix and number are current at the moment of the response into the
        // activity-scoped view model.
        viewModel.responseRetrieved.nonNull().observe(this) {
            sharedViewModel.phonePrefix = viewModel.phonePrefix.value
            sharedViewModel.phoneNumber = viewModel.phoneNumber.value
        }

        // The status view gets an OK or an invalid message depending on isValid of each mapped
        // validation result.
        displayValidationMessage(viewModel.validationStatus).nonNull().observe(this) {
            val message = if (it.isValid) {
                resources.getString(R.string.validation_ok_message)
            } else {
                resources.getString(R.string.validation_invalid_message)
            }
            statusView.displayStatus(it, message)
        }
    }

    /**
     * Open so subclasses can change the behaviour. Gaining focus shows the keyboard for the phone
     * field, and losing focus hides it.
     */
    protected open fun onPhoneNumberFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            SoftInputHelper.showSoftInput(context, phoneNumberEditText)
        } else {
            SoftInputHelper.hideSoftInput(context, phoneNumberEditText)
        }
    }

    /**
     * Both init methods fill the same five fields from different layout IDs, so the rest of the
     * class works the same for either screen.
     */
    private fun initVerifyPhoneViews(inflater: LayoutInflater, container: ViewGroup?): View? {
        val view = inflater.inflate(R.layout.fragment_verify_phone, container, false)
        countryPhonePrefixTextView = view.findViewById(R.id.countryPhonePrefixVerify)
        phoneNumberEditText = view.findViewById<ClearableEditText>(R.id.phoneNumberVerifyPhone)
        confirmButton = view.findViewById(R.id.verifyButton)
        progressBar = view.findViewById(R.id.progressBarVerifyPhone)
        statusView = view.findViewById(R.id.verifyPhoneStatusView)
        return view
    }

    private fun initEditPhoneViews(inflater: LayoutInflater, container: ViewGroup?): View? {
        val view = inflater.inflate(R.layout.fragment_edit_phone, container, false)
        countryPhonePrefixTextView = view.findViewById(R.id.countryPhonePrefixEditPhone)
        phoneNumberEditText = view.findViewById(R.id.phoneNumberEditPhone)
        confirmButton = view.findViewById(R.id.saveChangesButton)
        progressBar = view.findViewById(R.id.progressBarEditPhone)
        statusView = view.findViewById(R.id.statusViewEditPhone)
        return view
    }

    private fun initListeners(view: View) {
        initCountryPrefixListener()
        initViewListener(view)
        initPhoneNumberListener()
    }

    private fun initCountryPrefixListener() {
        countryPhonePrefixTextView.setOnClickListener {
            onCountryPrefixClick()
        }
    }

    /**
     * Tapping anywhere on the root view clears the phone field's focus, which in turn triggers the
     * focus listener that hides the keyboard.
     */
    private fun initViewListener(view: View) {
        view.setOnClickListener {
            phoneNumberEditText.clearFocus()
        }
    }

    private fun initPhoneNumberListener() {
        phoneNumberEditText.setOnFocusChangeListener { view, focus ->
            onPhoneNumberFocusChange(view, focus)
        }

        // The Done action clears focus and so hides the keyboard. The listener returns true for
        // every action id, not only Done.
        phoneNumberEditText.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.clearFocus()
            }
            true
        }
    }

    /**
     * Nothing happens when fragmentManager is null. The isAdded check stops the shared picker
     * instance from being shown twice; showNow adds it synchronously, so a quick second tap
     * already sees it as added.
     */
    protected open fun onCountryPrefixClick() {
        fragmentManager?.let {
            if (!countryPrefixPicker.isAdded) {
                countryPrefixPicker.showNow(it, "CountryPrefixPicker")
            }
        }
    }
}
