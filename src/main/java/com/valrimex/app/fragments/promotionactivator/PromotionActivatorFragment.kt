/*
 * Runs the promo code entry screen and passes what the user enters to PromotionActivatorViewModel.
 * onCreate obtains a fragment-scoped view model and an activity-scoped PromotionSharedViewModel,
 * then observes results. onViewCreated wires the pin view so that a complete code, together with
 * the location from FLALocationManager, is posted as an ActivatePromoCodeRequest. Mode changes
 * drive changeMode, which swaps the progress bar, pin view, success image and tip text. A
 * successful activation sets the shared updatePromotions flag. The back button and system back
 * both go through the callback's dismiss.
 */
package com.valrimex.app.fragments.promotionactivator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.sharedviewmodels.PromotionSharedViewModel
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.afterFilled
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.utils.location.FLALocationManager
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import kotlinx.android.synthetic.main.fragment_promotion_activator.view.*

class PromotionActivatorFragment : BaseFragment(),
    OnBackPressed {
    // Set by the coordinator before the fragment is added. While it is null, back navigation does
    // nothing, but onBackPressed still reports the press as handled.
    var promotionActivatorFragmentCallBack: PromotionActivatorFragmentCallBack? = null
    // Stays null if there was no activity at onCreate, and then no request is posted and no result
    // is observed.
    internal var viewModel: PromotionActivatorViewModel? = null
    // Activity-scoped, so other fragments in the same activity get this same instance.
    private var sharedViewModel: PromotionSharedViewModel? = null

    // Hides the keyboard when the screen stops being in the foreground.
    override fun onPause() {
        super.onPause()
        SoftInputHelper.hideSoftInput(context, requireView().pinViewPromotionActivator)
    }

    // Shows the keyboard again on return, so typing into the pin view can continue at once.
    override fun onResume() {
        super.onResume()
        SoftInputHelper.showSoftInput(context, requireView().pinViewPromotionActivator)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before bindFromViewModel, which reads both view models and silently binds
        // nothing while they are null.
        initializeDependencies()
        // The observers use the fragment as lifecycle owner, so they fire only once it is started.
        // By then onViewCreated has inflated the views that changeMode touches.
        bindFromViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promotion_activator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These calls are here rather than in onCreate because both need requireView(), which
        // throws before the view exists.
        initListeners()
        bindToViewModel()
    }

    private fun initializeDependencies() {
        // Without an activity or context neither view model can be built, so both fields stay
        // null.
        val activity = this.activity ?: return
        context ?: return

        // A factory is needed because the view model takes constructor arguments.
        // ViewModelProviders reuses an existing instance, so the lambda runs only when none exists
        // yet.
        viewModel = ViewModelProviders.of(this, viewModelFactory {
            PromotionActivatorViewModel(activity.application,
                PromotionRepository())
        }).get(PromotionActivatorViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(activity)
            .get(PromotionSharedViewModel::class.java)
    }

    private fun bindToViewModel() {
        val codeEntryEditText = requireView().pinViewPromotionActivator
        // Once the code is fully entered, send it together with the current location
        codeEntryEditText.afterFilled { code ->
            FLALocationManager.getLocation { lat, lng ->
                viewModel?.promoCodeRequest?.postValue(ActivatePromoCodeRequest(
                    code = code,
                    latitude = lat,
                    longitude = lng
                ))
            }

        }
    }



    private fun bindFromViewModel() {
        // Emits only after a successful activation. Observing it also keeps the view model's
        // MediatorLiveData active, which is what makes it react to promoCodeRequest at all.
        val activatePromoCode = viewModel?.activatePromoCode?.nonNull()
        activatePromoCode?.observe(this) {
            // Signals through the activity-scoped shared view model that a promotion was
            // activated.
            sharedViewModel?.updatePromotions?.postValue(true)
        }

        // For each request this moves to CODE_VALIDATING, then to CODE_VALID or CODE_INVALID.
        val switchMode = viewModel?.switchMode?.nonNull()
        switchMode?.observe(this) { mode ->
            changeMode(mode)
        }
    }

    private fun initListeners() {
        val backBtn = requireView().backToPromotion
        backBtn.setOnClickListener {
            promotionActivatorFragmentCallBack?.dismiss()
        }
        // Tapping anywhere on the root view closes the keyboard without leaving the screen.
        view?.setOnClickListener {
            SoftInputHelper.hideSoftInput(context, requireView().pinViewPromotionActivator)
        }
    }

    // Returning true marks the back press as consumed, leaving the closing of the screen to the
    // callback.
    override fun onBackPressed(): Boolean {
        promotionActivatorFragmentCallBack?.dismiss()
        return true
    }

    // Every branch sets the progress bar, pin view and tip text, so the screen looks the same
    // whatever mode came before. Only CODE_VALID shows the success image.
    private fun changeMode(mode: PromoCodeActivatorMode) {
        when (mode) {
            PromoCodeActivatorMode.CODE_VALID -> {
                val progressBar = requireView().progressBarPromotionActivator
                progressBar.visibility = View.INVISIBLE

                val codeImage = requireView().codeAddedNotification
                codeImage.visibility = View.VISIBLE

                val codeView = requireView().pinViewPromotionActivator
                codeView.visibility = View.INVISIBLE

                val tipTextView = requireView().tipTextView
                tipTextView.text = resources.getString(R.string.activating_promotion_successfully)
            }
            PromoCodeActivatorMode.CODE_INVALID -> {
                val progressBar = requireView().progressBarPromotionActivator
                progressBar.visibility = View.INVISIBLE

                val codeView = requireView().pinViewPromotionActivator
                codeView.visibility = View.VISIBLE

                val tipTextView = requireView().tipTextView
                // Shows the error text the view model stored on the constant, which is empty when
                // the response gave none.
                tipTextView.text = mode.message

                // Clears the entered digits so a new code can be typed from the start.
                requireView().pinViewPromotionActivator.setText("", TextView.BufferType.EDITABLE)

            }
            PromoCodeActivatorMode.CODE_VALIDATING -> {
                val progressBar = requireView().progressBarPromotionActivator
                progressBar.visibility = View.VISIBLE

                val codeView = requireView().pinViewPromotionActivator
                // Hiding the pin view stops further input while the request is pending.
                codeView.visibility = View.INVISIBLE

                val tipTextView = requireView().tipTextView
                tipTextView.text = resources.getString(R.string.activating_promotion_in_process)
            }
        }
    }
}
