/*
 * Base screen for entering a verification code sent to a phone number. The phone prefix and number
 * come from a view model shared across the activity, fetched in onCreate. viewModel is never
 * assigned here, so a subclass must set it before onViewCreated runs bindData, or reading it
 * throws. Once the view exists, observers push view model state to the UI and the code field,
 * resend button and verify request are wired into the view model. An error on a complete code
 * shakes the field and turns it red; the field stops being full, and the neutral look returns.
 */
package com.valrimex.app.fragments.codeentry

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.sharedviewmodels.PhoneEntryCodeEntrySharedViewModel
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.uivalidation.ValidationResult
import com.valrimex.app.views.afterFilled
import com.valrimex.app.views.onNoLongerFilled

import kotlinx.android.synthetic.main.fragment_code_entry.*

open class BaseCodeEntryFragment : BaseFragment() {

    protected lateinit var viewModel: CodeEntryViewModel
    // Scoped to the activity, so it holds the same instance other fragments of that activity see.
    private lateinit var sharedViewModel: PhoneEntryCodeEntrySharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeDependencies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_code_entry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindData()
        setUpUI()
    }

    override fun onPause() {
        super.onPause()

        // Hides the keyboard whenever the screen leaves the foreground, undoing showSoftInput from
        // setUpUI.
        SoftInputHelper.hideSoftInput(context, codeEntryEditText)
    }

    // ===========================================================================================
    // region Initialization

    private fun initializeDependencies() {
        activity?.let {
            sharedViewModel =
                ViewModelProviders.of(it).get(PhoneEntryCodeEntrySharedViewModel::class.java)
        }
    }

    // endregion
    // ===========================================================================================
    // region Binding Data
    private fun bindData() {
        bindFromViewModel()
        bindToViewModel()
    }

    private fun bindToViewModel() {
        codeEntryEditText.afterFilled {
            // The entered code is handed to the view model as token.
            viewModel.token.value = it
        }

        resendCodeButton.setOnClickListener {
            // postValue delivers the press on the main thread after this click handler returns.
            viewModel.resendCodeButtonPressed.postValue(Unit)
        }

        // A missing prefix or number becomes an empty string, so the request is always built and
        // the phone label is always set.
        viewModel.verifyPhoneRequest.value = VerifyPhoneRequest(
            phoneCountryCode = sharedViewModel.phonePrefix ?: "",
            phoneNumber = sharedViewModel.phoneNumber ?: ""
        )
    }

    private fun bindFromViewModel() {
        // Observers are tied to viewLifecycleOwner, so they are dropped with the view and added
        // again on the next onViewCreated without piling up.
        viewModel.progressBarIsAnimating
            .nonNull().observe(viewLifecycleOwner) { animating ->
                progressBarCodeEntry.visibility = if (animating) View.VISIBLE else View.GONE
            }

        viewModel.errorHandler.nonNull().observe(viewLifecycleOwner) { error ->
            onCodeEntryError(error.description)
        }

        viewModel.verifyPhoneRequest.nonNull().observe(viewLifecycleOwner) {
            // The two parts are joined with one space; with an empty prefix and number 123 the
            // label reads " 123", with a leading space.
            phoneNumberCodeEntry.text = String.format("%s %s", it.phoneCountryCode, it.phoneNumber)
        }

        viewModel.verifyCode.nonNull().observe(viewLifecycleOwner) {
            // Only a response that carries a user is saved; one with null data leaves stored
            // preferences as they are.
            it.data?.let { user ->
                UserPreferencesManager.saveUser(user)
            }
        }
    }
    // endregion
    // ===========================================================================================
    // region Setup UI

    private fun setUpUI() {
        offsetByStatusBarSize(scrollView)

        // Opens the keyboard each time the view is created so the code can be typed at once.
        SoftInputHelper.showSoftInput(context, codeEntryEditText)

        setUpNoLongerFilledListener()

        // capitalize upper-cases only the first character of the resource text.
        resendCodeButton.text = resources.getString(R.string.resend).capitalize()
    }

    // endregion
    // ===========================================================================================
    // region Editing states

    private fun setCodeEntryEditTextColors(itemBackgroundColor: Int, filledItemLineColor: Int) {
        codeEntryEditText.setItemBackgroundColor(itemBackgroundColor)
        codeEntryEditText.setFilledItemLineColor(filledItemLineColor)
    }

    // Undoes the error styling from onCodeEntryError: transparent item backgrounds, black filled
    // lines and the status hidden.
    private fun setUpNoLongerFilledListener() = codeEntryEditText.onNoLongerFilled {
        setCodeEntryEditTextColors(Color.TRANSPARENT, Color.BLACK)
        validationStatusCodeEntry.visibility = View.GONE
    }

    private fun onCodeEntryError(description: String?) {
        // A null description is shown as empty text.
        validationStatusCodeEntry.displayStatus(ValidationResult.Failed(""), description ?: "")
        // The shake and red colors apply only when every slot is filled; a partial code gets the
        // status message alone.
        if (codeEntryEditText.isFilled()) {
            val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.vibrate)
            // CycleInterpolator(2f) runs the animation through two back-and-forth cycles.
            shakeAnimation.interpolator = CycleInterpolator(2f)
            codeEntryEditText.animation = shakeAnimation

            setCodeEntryEditTextColors(
                ResourcesCompat.getColor(resources, R.color.pale_red, null),
                ResourcesCompat.getColor(resources, R.color.warning_red, null)
            )
        }
    }

    // endregion
}
