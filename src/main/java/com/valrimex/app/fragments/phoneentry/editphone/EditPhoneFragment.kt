package com.valrimex.app.fragments.phoneentry.editphone

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.fragments.phoneentry.BasePhoneEntryFragment
import com.valrimex.app.fragments.phoneentry.PhoneEntryType
import com.valrimex.app.utils.WindowUtils
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.FLAEditText

class EditPhoneFragment() : BasePhoneEntryFragment(), OnBackPressed {

    // Delegate
    var callback: EditPhoneFragmentCallback? = null

    // Private variables
    private var titleOffsetFixed = false
    private lateinit var editPhoneViewModel: EditPhoneViewModel
    override var type = PhoneEntryType.EDIT_PHONE

    /**
     * Called to do initial creation of a fragment.
     * @param savedInstanceState states exported from onSaveInstanceState()
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base fragment's viewModel must be an EditPhoneViewModel; any other type makes this
        // cast throw ClassCastException.
        editPhoneViewModel = viewModel as EditPhoneViewModel
        // Observers are registered once in onCreate, with the fragment as lifecycle owner.
        setUpObservers()
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved
     * state has been restored in to the view.
     * @param view The view returned by onCreateView(LayoutInflater, ViewGroup, Bundle)
     * @param savedInstanceState states exported from onSaveInstanceState(Bundle)
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleEditPhone = requireView().findViewById<TextView>(R.id.titleEditPhone)
        // The title starts offset by the status bar height; the first focus on the number field
        // removes this offset again.
        offsetByStatusBarSize(titleEditPhone)
        configureCancelButton()
        prefillUserNumber()
    }

    /**
     * Method to tell the fragment that a back button press occurred.
     * @return true if the event was handled, false otherwise.
     */
    override fun onBackPressed(): Boolean {
        callback?.dismiss()
        // The back press is always consumed, even when no callback is set and nothing dismisses.
        return true
    }

    /**
     * Called when the focus of the phone number field changes. The first time it gains focus, the title's top
     * margin is reduced by the status bar height.
     * @param view The view whose focus changed.
     * @param hasFocus Whether the view has gained focus.
     */
    override fun onPhoneNumberFocusChange(view: View, hasFocus: Boolean) {
        super.onPhoneNumberFocusChange(view, hasFocus)
        // The flag limits the shift to the first focus; otherwise each refocus would move the
        // title up again. Example: topMargin 48 with a 24 px status bar becomes 24.
        if (hasFocus && !titleOffsetFixed) {
            val titleEditPhone = requireView().findViewById<TextView>(R.id.titleEditPhone)
            val params = titleEditPhone.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = params.topMargin - (WindowUtils.getStatusBarHeight(resources))
            titleOffsetFixed = true
        }
    }

    /**
     * Called when the country prefix field has been clicked.
     * It selects the country code of the current phone number in the CountryPrefixPicker.
     */
    override fun onCountryPrefixClick() {
        super.onCountryPrefixClick()
        // Preselects the current number's country code, formatted with phone_prefix_format, so the
        // picker opens on it.
        countryPrefixPicker.selectItemWithCountryCode(
            resources.getString(R.string.phone_prefix_format, editPhoneViewModel.currentPhoneNumber.countryCode.toString())
        )
    }

    /**
     * Method used to setup the observers.
     * When the user fetch request has been retrieved from the ViewModel is in charge of call the delegate method that
     * shows the code entry fragment.
     */
    private fun setUpObservers() {
        // nonNull skips null emissions, so only a retrieved user moves on to code entry.
        editPhoneViewModel.userRetrieved.nonNull().observe(this) {
            callback?.showCodeEntryFragment()
        }
    }

    /**
     * Sets the cancel button's title and makes it call the delegate method to dismiss EditPhone.
     */
    private fun configureCancelButton() {
        val cancelButton = requireView().findViewById<Button>(R.id.cancelButton)
        // capitalize() uppercases only the first character of the string.
        cancelButton.text = resources.getString(R.string.close).capitalize()
        cancelButton.setOnClickListener { callback?.dismiss() }
    }

    /**
     * Sets the phone prefix and number from the current phone number
     */
    private fun prefillUserNumber() {
        // Prefill the user's phone number
        countryPrefixPicker.countryPrefixSelected(
            resources.getString(R.string.phone_prefix_format, editPhoneViewModel.currentPhoneNumber.countryCode.toString())
        )
        requireView().findViewById<FLAEditText>(R.id.phoneNumberEditPhone).setText(editPhoneViewModel.currentPhoneNumber.nationalNumber.toString())
    }
}
