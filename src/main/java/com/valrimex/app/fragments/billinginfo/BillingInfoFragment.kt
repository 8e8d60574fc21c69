/*
 * Shows an editable form for a user's name, email and billing address and binds it both ways to a
 * fragment-scoped BillingInfoViewModel. onViewCreated wires the view-only listeners, then
 * onActivityCreated creates the view models and binds them. Text fields push into the view model's
 * fields, and observers push email validation, progress, errors and the prefilled user back into
 * the views. The user to show comes from the activity-scoped ProfileSharedViewModel. When an
 * update arrives with no unsaved changes, the shared model is notified and the host callback
 * dismisses the screen.
 */
package com.valrimex.app.fragments.billinginfo

import android.app.Application
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.afterTextChanged
import com.valrimex.app.extensions.convertToFullCountryName
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.model.user.AddressType
import com.valrimex.app.model.user.User
import com.valrimex.app.pickers.countrypicker.CountryPicker
import com.valrimex.app.pickers.countrypicker.afterCountryChanged
import com.valrimex.app.sharedviewmodels.ProfileSharedViewModel
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.FLAEditText
import com.valrimex.app.views.FLAEmailEditText

/**
 * Back presses and the cancel button both go through billingInfoFragmentCallback, so the host
 * decides how the screen is closed.
 */
class BillingInfoFragment : BaseFragment(), OnBackPressed {

    private lateinit var viewModel: BillingInfoViewModel
    private lateinit var sharedViewModel: ProfileSharedViewModel
    /**
     * One lazily created picker serves both purposes: the label click shows it, and
     * bindToViewModel registers its country listener.
     */
    private val countryPicker: CountryPicker by lazy { CountryPicker() }

    /**
     * When this is null, cancel, back and a finished save still run but nothing dismisses the
     * screen.
     */
    var billingInfoFragmentCallback: BillingInfoFragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_biling_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners(view)
        requireView().findViewById<TextView>(R.id.forgotPassword).apply {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeDependencies()
        bindData()
    }

    override fun onBackPressed(): Boolean {
        billingInfoFragmentCallback?.dismiss()
        // Returns true even with no callback, so the back press is always consumed here.
        return true
    }

    private fun initializeDependencies() {
        val activity = activity ?: return
        context ?: return

        // The factory runs only when no BillingInfoViewModel exists yet for this fragment. The
        // shared model is keyed to the activity, so other screens see the same userInfo and
        // userUpdated.
        viewModel = ViewModelProviders.of(this, viewModelFactory {
            BillingInfoViewModel(
                Application(),
                UserRepository()
            )
        }).get(BillingInfoViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(activity).get(ProfileSharedViewModel::class.java)
    }

    private fun bindData() {
        // bindToViewModel must run first: it posts the user to prefill, and postValue delivers
        // only on a later main-thread pass. By then bindFromViewModel has registered the
        // preFillingUser observer.
        bindToViewModel()
        bindFromViewModel()
    }

    private fun bindFromViewModel() {
        viewModel.apply {
            validateEmail.nonNull().observe(this@BillingInfoFragment) {
                view?.findViewById<FLAEmailEditText>(R.id.userEmail)?.setBackground(it)
            }

            progressBarIsAnimating.nonNull().observe(this@BillingInfoFragment) {
                requireView().findViewById<ProgressBar>(R.id.progressBarBillingInfo).visibility = if (it) View.VISIBLE else View.GONE
            }

            errorHandler.nonNull().observe(this@BillingInfoFragment) {
                showError(it)
            }

            preFillingUser.nonNull().observe(this@BillingInfoFragment) {
                preFillUserInfo(it)
            }

            thereAreUnsavedChanges.nonNull().observe(this@BillingInfoFragment) {
                // Both conditions are needed. For example, unsaved changes with an invalid email
                // leave Save disabled. isEmailValid is read only when thereAreUnsavedChanges
                // emits.
                requireView().findViewById<Button>(R.id.saveButton).isEnabled = it && viewModel.isEmailValid
            }

            updateUserInfo.nonNull().observe(this@BillingInfoFragment) {
                // A null value is not equal to false, so an update with an unknown change state
                // does not dismiss.
                if (thereAreUnsavedChanges.value == false) {
                    sharedViewModel.userUpdated.postValue(Unit)
                    billingInfoFragmentCallback?.dismiss()
                }
            }

            checkForChanges.nonNull().observe(this@BillingInfoFragment) {

            }
        }
    }

    private fun bindToViewModel() {
        requireView().findViewById<FLAEditText>(R.id.userFirstName).afterTextChanged {
            viewModel.firstName.value = it
        }

        requireView().findViewById<FLAEditText>(R.id.userSurname).afterTextChanged {
            viewModel.lastName.value = it
        }

        requireView().findViewById<FLAEmailEditText>(R.id.userEmail).afterTextChanged {
            viewModel.email.value = it
        }

        requireView().findViewById<FLAEditText>(R.id.streetAddress).afterTextChanged {
            viewModel.streetName.value = it
        }

        requireView().findViewById<FLAEditText>(R.id.numberAddress).afterTextChanged {
            viewModel.streetNumber.value = it
        }

        requireView().findViewById<FLAEditText>(R.id.indexAddress).afterTextChanged {
            viewModel.zipCode.value = it
        }

        requireView().findViewById<FLAEditText>(R.id.cityName).afterTextChanged {
            viewModel.cityName.value = it
        }

        // If the shared model has no user yet, a null is posted and the nonNull filter drops it,
        // so the form stays empty.
        viewModel.preFillingUser.postValue(sharedViewModel.userInfo.value)

        countryPicker.afterCountryChanged {
            // The picker's string is stored in the view model and shown unchanged in the country
            // label.
            viewModel.country.value = it

            requireView().findViewById<TextView>(R.id.userCountryName).apply {
                text = it
            }
        }

        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener {
            // Only signals the view model; the outcome comes back through the updateUserInfo and
            // errorHandler observers.
            viewModel.saveChanges.postValue(Unit)
        }
    }

    private fun preFillUserInfo(user: User) {
        requireView().findViewById<FLAEditText>(R.id.userFirstName).setText(user.firstName, TextView.BufferType.SPANNABLE)
        requireView().findViewById<FLAEditText>(R.id.userSurname).setText(user.lastName, TextView.BufferType.SPANNABLE)
        requireView().findViewById<FLAEmailEditText>(R.id.userEmail).setText(user.email, TextView.BufferType.SPANNABLE)
        viewModel.birthday = user.birthday
        viewModel.language = user.language
        // Only the first address whose type value matches BILLING_ADDRESS is used. With a null
        // list or no match, the address fields and the country label keep their current contents.
        val billingAddress = user.address?.find { it.addressType?.value == AddressType.BILLING_ADDRESS.value }
        billingAddress?.let { userAddress ->
            viewModel.preFillingAddress.value = userAddress
            // These setText calls change field text, so the afterTextChanged listeners from
            // bindToViewModel copy the prefilled values into the view model as well.
            requireView().findViewById<FLAEditText>(R.id.streetAddress).setText(userAddress.addressLine1)
            requireView().findViewById<FLAEditText>(R.id.numberAddress).setText(userAddress.addressLine2)
            requireView().findViewById<FLAEditText>(R.id.indexAddress).setText(userAddress.zipCode)
            requireView().findViewById<FLAEditText>(R.id.cityName).setText(userAddress.city)
            // Only the label shows the full country name here. viewModel.country changes only
            // through the picker, while the raw address reaches the view model through
            // preFillingAddress.
            requireView().findViewById<TextView>(R.id.userCountryName)?.text = userAddress.country?.convertToFullCountryName()
        }
    }

    private fun initListeners(view: View) {
        initCityNameListener(view)
        initBackgroundViewListeners(view)
        // The inner container of the scroll view gets the same listeners, so taps inside the
        // scrolled content also close the keyboard.
        initBackgroundViewListeners(requireView().findViewById<ConstraintLayout>(R.id.containerViewInScrollView))
        initCancelButtonListener(view)
        view.findViewById<TextView>(R.id.userCountryName).setOnClickListener {
            // fragmentManager is null when the fragment is detached, and then the picker is not
            // shown.
            fragmentManager?.let { fragmentManager -> countryPicker.show(fragmentManager, "Country Picker") }
        }
    }

    private fun initCancelButtonListener(view: View) {
        view.findViewById<TextView>(R.id.cancelContactInfoChanges).setOnClickListener {
            billingInfoFragmentCallback?.dismiss()
        }
    }

    private fun initBackgroundViewListeners(view: View) {

        view.setOnClickListener {
            // A tap on the background hides the keyboard for the focused view, then clears its
            // focus.
            activity?.currentFocus?.let {
                hideSoftInput(it)
                it.clearFocus()
            }
        }
        // Hides the keyboard only when the background gains focus, not when it loses focus.
        view.setOnFocusChangeListener { v, hasFocus ->
            hideSoftInput(v, hasFocus)
        }
    }

    private fun initCityNameListener(view: View) {
        view.findViewById<FLAEditText>(R.id.cityName).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
            }
            // Returns true for every editor action, not only Done, so the keyboard's default
            // handling never runs for this field.
            true
        }
    }

    /**
     * hasFocus defaults to true, so the click path always hides the keyboard.
     */
    private fun hideSoftInput(view: View, hasFocus: Boolean = true) {
        if (hasFocus) {
            SoftInputHelper.hideSoftInput(context, view)
        }
    }
}
