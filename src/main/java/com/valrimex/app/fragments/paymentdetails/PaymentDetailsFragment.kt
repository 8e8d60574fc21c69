/*
 * Shows a card payment form, pushes each edit of the card number, expiry date and CVC into
 * PaymentDetailsViewModel, and draws the model's validated backgrounds, submit state, progress and
 * errors back onto the views. The view model is built in onCreate with a repository and a Stripe
 * provider, so it exists before onViewCreated binds inputs and observers. A successful Stripe
 * validation and a back press are handed to the optional PaymentDetailsFragmentCallback. Taps
 * outside the fields and focus changes hide the soft keyboard.
 */
package com.valrimex.app.fragments.paymentdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.afterTextChanged
import com.valrimex.app.extensions.displayValidationMessage
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.data.PaymentRepository
import com.valrimex.app.pickers.ExpiryDatePicker
import com.valrimex.app.pickers.afterDateChanged
import com.valrimex.app.stripe.StripePaymentProvider
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.uivalidation.ValidationResult
import com.valrimex.app.views.CardNumberEditText
import com.valrimex.app.views.ClearableEditText
import com.valrimex.app.views.FLATextView
import com.valrimex.app.views.ValidationStatusView

class PaymentDetailsFragment : BaseFragment(), OnBackPressed {

  /**
   * Created on first use and then reused, so isAdded can tell whether this same dialog is already
   * on screen.
   */
  private val expiryDatePicker: ExpiryDatePicker by lazy { ExpiryDatePicker() }

  /**
   * Optional; while it is null, showMap and dismiss requests are silently skipped.
   */
  var callback: PaymentDetailsFragmentCallback? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initializeDependencies()
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_payment_details, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindData()
    initListeners(view)
  }

  private lateinit var viewModel: PaymentDetailsViewModel

  /**
   * viewModel is assigned only when both the activity's application and the context are non-null;
   * bindData later reads it, so this must have run first.
   */
  private fun initializeDependencies() {
    val app = activity?.application
    val context = context
    if ((app != null) && (context != null)) {
      viewModel = ViewModelProviders.of(
          this,
          viewModelFactory { PaymentDetailsViewModel(app, PaymentRepository(), StripePaymentProvider(context)) })
          .get(PaymentDetailsViewModel::class.java)
    }
  }

  private fun bindData() {
    bindToViewModel()
    bindFromViewModel()
  }

  /**
   * Uses requireView, so it only works once the layout is inflated, which is why it is called from
   * onViewCreated.
   */
  private fun bindToViewModel() {
    requireView().findViewById<CardNumberEditText>(R.id.cardNumber).afterTextChanged { text -> viewModel.cardNumber.value = text }
    expiryDatePicker.afterDateChanged { date -> viewModel.expirationDate.value = date }
    requireView().findViewById<ClearableEditText>(R.id.cvcNumber).afterTextChanged { text -> viewModel.cvc.value = text }
    // Posts Unit as a one-shot signal; the value itself carries no data.
    requireView().findViewById<Button>(R.id.submitButton).setOnClickListener { viewModel.submitButtonPressed.postValue(Unit) }
  }

  private fun bindFromViewModel() {

    viewModel.validatedCardNumber.nonNull().observe(this) {
      requireView().findViewById<CardNumberEditText>(R.id.cardNumber).setBackground(it)
    }

    viewModel.validatedExpirationDate.nonNull().observe(this) {
      requireView().findViewById<FLATextView>(R.id.expiryDateTextView).setBackground(it)
    }

    viewModel.validatedCvc.nonNull().observe(this) {
        requireView().findViewById<ClearableEditText>(R.id.cvcNumber).setBackground(it)
    }

    viewModel.expirationDate.nonNull().observe(this) {
      requireView().findViewById<FLATextView>(R.id.expiryDateTextView).text = it
    }

    viewModel.submitEnabled.nonNull().observe(this) {
      requireView().findViewById<Button>(R.id.submitButton).isEnabled = it
    }

    // An error with no description shows "?" in the status view.
    viewModel.errorHandler.nonNull().observe(this) { error ->
      requireView().findViewById<ValidationStatusView>(R.id.paymentDetailsStatusView)
          .displayStatus(ValidationResult.Failed(""), error.description ?: "?")
    }

    viewModel.progressBarIsAnimating.nonNull().observe(this) { animating ->
      requireView().findViewById<ProgressBar>(R.id.progressBar)
          .visibility = if (animating) View.VISIBLE else View.GONE
    }

    // Any non-null emission counts as a passed check and moves the flow on to the map through the
    // callback.
    viewModel.stripeValidation.nonNull().observe(this) {
      callback?.showMap()
    }

    // The message string is picked from result.isValid, and the result is passed to the status
    // view together with it.
    displayValidationMessage(viewModel.validationStatus)
        .nonNull()
        .observe(this) { result ->
          val message = if (result.isValid) {
            resources.getString(R.string.validation_ok_message)
          } else {
            resources.getString(R.string.validation_invalid_message)
          }
          requireView().findViewById<ValidationStatusView>(R.id.paymentDetailsStatusView)
              .displayStatus(result, message)
        }

  }

  /**
   * Asks the callback to dismiss and always returns false, whether or not a callback is set.
   */
  override fun onBackPressed(): Boolean {
    callback?.dismiss()
    return false
  }

  private fun initListeners(view: View) {
    initViewListener(view)
    initExpiryDateListener()
    initCvcNumberListener()
  }

  private fun initExpiryDateListener() {
    requireView().findViewById<FLATextView>(R.id.expiryDateTextView).setOnClickListener {
      fragmentManager?.let {
        // Stops repeated taps from adding the same dialog fragment a second time.
        if (!expiryDatePicker.isAdded) {
          expiryDatePicker.show(it, "ExpiryDatePicker")
        }
      }
    }
  }

  private fun initViewListener(view: View) {
    view.setOnClickListener {
      activity?.currentFocus?.let {
        SoftInputHelper.hideSoftInput(context, it)
      }
    }
    requireView().findViewById<ConstraintLayout>(R.id.scrollViewChild).setOnClickListener {
      activity?.currentFocus?.let {
        SoftInputHelper.hideSoftInput(context, it)
      }
    }
    // Hides the keyboard when the root view itself gains focus; losing focus does nothing.
    view.setOnFocusChangeListener { v, hasFocus ->
      hideSoftInput(v, hasFocus)
    }
  }

  private fun initCvcNumberListener() {
    // Returning true consumes every editor action, not only Done; Done also clears focus from the
    // CVC field.
    requireView().findViewById<ClearableEditText>(R.id.cvcNumber).setOnEditorActionListener { view, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        view.clearFocus()
      }
      true
    }
  }

  /**
   * hasFocus defaults to true so a caller can hide the keyboard for a view unconditionally.
   */
  private fun hideSoftInput(v: View, hasFocus: Boolean = true) {
    if (hasFocus) {
      SoftInputHelper.hideSoftInput(context, v)
    }
  }

}
