/*
 * Shows one vehicle as a swipeable card: it inflates the card layout, gets a VehicleCardViewModel,
 * and redraws the name, price and time, swipe bar and battery from the view model's vehicle
 * details. The LiveData observers are registered in onCreate. Each time device data or the rent
 * state changes, they call updateUI and report loading, rent and error events to the parent
 * fragment through VehicleCardCallBack. The parent must call configureVehicleCard after the view
 * exists; that call attaches the callback and the swipe listener and starts loading. A full swipe
 * passes the current location to the view model, and a swipe-down dismissal removes the fragment.
 */
package com.valrimex.app.fragments.vehiclecard

import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.data.DevicesRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.extensions.getDrawable
import com.valrimex.app.extensions.toMinutes
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.fragments.map.RentState
import com.valrimex.app.utils.ExternalIntentHelper
import com.valrimex.app.utils.deviceHelper.DeviceHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.location.FLACountryManager
import com.valrimex.app.utils.location.FLALocationManager
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableDirection
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableFrameLayout
import com.valrimex.app.views.VehicleCardPriceAndTIme
import com.valrimex.app.views.VehicleCardSwipeBar

/**
 * Acts as listener for both the swipe bar and the swipeable frame layout, so full swipes and
 * dismissals of the card both arrive here.
 */
class VehicleCardFragment : BaseFragment(),
    VehicleCardSwipeBar.VehicleSwipeListener,
    SwipeableFrameLayout.SwipeableFrameLayoutListener {

    /**
     * Stays null until configureVehicleCard finds a parent fragment that implements the interface;
     * every use is a safe call, so events before that reach no one.
     */
    private var vehicleCardCallBack: VehicleCardCallBack? = null
    private lateinit var viewModel: VehicleCardViewModel

    /**
     * True until the first location result after a full swipe; setupBackgroundForRentedState uses
     * it to choose between setting the dark background outright and animating the existing
     * TransitionDrawable.
     */
    private var initiallyDark: Boolean = true

    /**
     * The view model must exist before bindFromViewModel observes it, so this order matters;
     * initializeDependencies leaves viewModel unset when there is no activity or context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
        bindFromViewModel()
    }

    override fun onLayoutPositionChange() {
    }

    override fun onShouldInterceptTouchEvent(): Boolean {
        return true
    }

    /**
     * A safe cast, so a parent that does not implement VehicleCardCallBack leaves the callback
     * null.
     */
    private fun onAttachToParentFragment(fragment: Fragment) {
        vehicleCardCallBack = fragment as? VehicleCardCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vehicle_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners(view)
        // Reloads by QR code only when the details already carry a current rent.
        if (viewModel.vehicleDetails?.currentRent != null) {
            viewModel.loadActiveRentAndDevice(viewModel.vehicleDetails?.qrCode)
        }
    }

    override fun onDismissed() {
        // Removes itself first and then tells the parent, which can react to the card being gone.
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        vehicleCardCallBack?.onVehicleCardDismissed()
    }

    override fun onFullSwipe() {
        context?.let {
            // initiallyDark is cleared only inside the location callback, so the rented background
            // animates only after a location has arrived.
            FLALocationManager.getLocation { latitude, longitude ->
                viewModel.updateState(latitude, longitude)
                initiallyDark = false
            }
        }
    }

    fun configureVehicleCard(vehicle: MapVehicle) {
        this.parentFragment?.let { onAttachToParentFragment(it) }
        // Uses view!!, so this must run after onViewCreated.
        view!!.findViewById<VehicleCardSwipeBar>(R.id.swipeButton).setVehicleCardSwipeListener(this)
        viewModel.loadActiveRentAndDevice(vehicle.qrCode)
    }

    // Private Methods - Init data dependencies
    private fun initializeDependencies() {
        val application = activity?.application
        val context = context
        if (application == null || context == null) {
            return
        }

        // ViewModelProviders keeps one VehicleCardViewModel per fragment, so the factory lambda
        // and its new repositories are used only when none exists yet.
        viewModel = ViewModelProviders.of(this,
            viewModelFactory {
                VehicleCardViewModel(application, RentRepository(), DevicesRepository())
            }
        )[VehicleCardViewModel::class.java]
    }

    // Private Methods - Data binding
    private fun bindFromViewModel() {

        // An error also ends the parent's loading state, because no further data update will.
        viewModel.errorHandler.nonNull().observe(this) {
            showError(it)
            vehicleCardCallBack?.onLoadingFinished()
        }

        // Only the true case notifies the parent; loading is reported finished by the error,
        // rent-state and device observers, not here.
        viewModel.progressBarIsAnimating.nonNull().observe(this) {
            if (it) {
                view!!.findViewById<ProgressBar>(R.id.vehicleCardProgressBar).visibility = View.VISIBLE
                vehicleCardCallBack?.onLoadingStarted()
            } else {
                view!!.findViewById<ProgressBar>(R.id.vehicleCardProgressBar).visibility = View.GONE
            }
        }

        viewModel.endCurrentRent.nonNull().observe(this) {
            vehicleCardCallBack?.onEndRentListener()
        }

        viewModel.startNewRent.nonNull().observe(this) {
            vehicleCardCallBack?.onStartNewRentListener()
        }

        viewModel.updateUIForChangeRentState.nonNull().observe(this) {
            updateUI()
            vehicleCardCallBack?.onLoadingFinished()
        }

        viewModel.device.nonNull().observe(this) {
            updateUI()
            vehicleCardCallBack?.onLoadingFinished()
        }

        // The empty body still registers an active observer on activeRent without touching the UI.
        viewModel.activeRent.nonNull().observe(this) {
        }

        viewModel.legalReasonsError.nonNull().observe(this) {
            vehicleCardCallBack?.onStartRentLegalReasonsError()
        }
    }

    private fun updateUI() {
        view?.let {
            it.findViewById<VehicleCardPriceAndTIme>(R.id.priceAndTime)?.visibility = View.VISIBLE
            it.findViewById<VehicleCardSwipeBar>(R.id.swipeButton)?.visibility = View.VISIBLE
            it.findViewById<View>(R.id.splitLine)?.visibility = View.VISIBLE
        }
        // The name is formatted with vehicleDetails?.name, which can be null.
        view!!.findViewById<TextView>(R.id.vehicleName).text = getString(R.string.footbike_name, viewModel.vehicleDetails?.name)
        // With no vehicleDetails, only the name and the visibility of the price, swipe bar and split
        // line are updated.
        viewModel.vehicleDetails?.rentState?.let {
            // Money values are divided by 100 before display, so a totalCost of 250 is shown as
            // 2.5.
            view!!.findViewById<VehicleCardSwipeBar>(R.id.swipeButton).configure(
                it,
                viewModel.vehicleDetails?.currentRent?.totalCost?.let { total -> total.toDouble() / 100.0 },
                viewModel.vehicleDetails?.currency
            )
            view!!.findViewById<VehicleCardPriceAndTIme>(R.id.priceAndTime).configure(
                it,
                                viewModel.vehicleDetails?.initPrice?.let { initPrice -> initPrice.toDouble() / 100.0 },
                viewModel.vehicleDetails?.price?.let { price -> price.toDouble() / 100.0 },
                viewModel.vehicleDetails?.currency,
                viewModel.vehicleDetails?.priceTime?.toMinutes(),
                viewModel.vehicleDetails?.currentRent?.duration
            )
            val batteryLevel = viewModel.vehicleDetails?.batteryLevel
            // The battery icon is chosen from the battery level together with the rent state; a
            // null level sets no drawable.
            view?.findViewById<ImageView>(R.id.batteryLevel)?.setImageDrawable(
                batteryLevel?.getDrawable(
                    resources,
                    it
                )
            )
            // A missing energyLevel is shown as 0.
            view?.findViewById<TextView>(R.id.batteryLevelText)?.text = getString(
                R.string.battery_level_text,
                viewModel.vehicleDetails?.energyLevel ?: 0
            )
            changeBackgroundColor(it)
        }
    }

    private fun changeBackgroundColor(state: RentState) {
        // Only NOT_RENTED and RENTED change colors; any other state leaves the current look as it
        // is.
        when (state) {
            RentState.NOT_RENTED -> {
                setupBackgroundForNotRentedState()
            }

            RentState.RENTED -> {
                setupBackgroundForRentedState()
            }

            else -> {}
        }
    }

    private fun initListeners(view: View) {
        initLinkTextClickListener(view)
        view.findViewById<SwipeableFrameLayout>(R.id.vehicleCardSwipeableLayout).setListener(this)
        // Sets the card to be dismissed by swiping down.
        view.findViewById<SwipeableFrameLayout>(R.id.vehicleCardSwipeableLayout).setDirection(SwipeableDirection.SWIPE_DOWN)
    }

    private fun sendReportEmail() {
        // Passed as the last format argument of the device info footer.
        val appVersion = "2.0.5 (20)"
        val deviceInfoText = resources.getString(
            R.string.report_issues_email_device_info_footer,
            UserPreferencesManager.getUserUUID() ?: "",
            DeviceHelper.deviceName(requireContext().contentResolver),
            DeviceHelper.deviceModel(),
            DeviceHelper.deviceModelIdentifier(),
            DeviceHelper.systemName(),
            DeviceHelper.systemVersion(),
            appVersion
        )
        // The recipient comes from the current country, and the body is the formatted device info
        // string.
        ExternalIntentHelper(requireContext()).sendEmail(
            FLACountryManager.getCurrentCountry(requireContext()).mailAddress,
            resources.getString(R.string.report_issues_email_subject_title),
            deviceInfoText,
            resources.getString(R.string.rent_report)
        )
    }

    private fun initLinkTextClickListener(view: View) {
        // The link is a TextSwitcher inside the price and time view, not a top-level view of the
        // card.
        val linkText = view.findViewById<VehicleCardPriceAndTIme>(R.id.priceAndTime).findViewById<TextSwitcher>(R.id.linkText)

        linkText.setOnClickListener {
            // The action is chosen by comparing the displayed text with string resources:
            // how_to_use_link opens the tutorial, rent_report sends the report email, and any
            // other text does nothing.
            val textView = (it as? TextSwitcher)?.currentView as? TextView
            val text = textView?.text.toString()
            when (text) {
                resources.getString(R.string.how_to_use_link) -> vehicleCardCallBack?.showTutorialFragment()
                resources.getString(R.string.rent_report) -> {
                    sendReportEmail()
                }
            }
        }
    }

    private fun setupBackgroundForNotRentedState() {
        view!!.findViewById<TextView>(R.id.vehicleName).setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.dark_blue,
                null
            )
        )
        view!!.findViewById<TextView>(R.id.batteryLevelText).setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.dark_blue,
                null
            )
        )
        // Sets transition_card_background as a new drawable, replacing any earlier background, so
        // a later rented state with initiallyDark false has a drawable to start a transition on.
        view!!.findViewById<ConstraintLayout>(R.id.vehicleCardBackground).background =
            ResourcesCompat.getDrawable(resources, R.drawable.transition_card_background, null)
    }

    private fun setupBackgroundForRentedState() {
        view!!.findViewById<TextView>(R.id.vehicleName).setTextColor(Color.WHITE)
        view!!.findViewById<TextView>(R.id.batteryLevelText).setTextColor(Color.WHITE)
        // The split line is drawn in blueish_gray at 20% opacity on the rented background.
        view!!.findViewById<View>(R.id.splitLine).alpha = 0.2f
        view!!.findViewById<View>(R.id.splitLine).background = ResourcesCompat.getDrawable(resources, R.color.blueish_gray, null)

        // On the first rented display the dark background is set directly; afterwards the current
        // background is animated over 500 ms, and nothing happens if it is not a
        // TransitionDrawable.
        if (initiallyDark) {
            view!!.findViewById<ConstraintLayout>(R.id.vehicleCardBackground).background =
                ResourcesCompat.getDrawable(resources, R.drawable.card_background_dark, null)
        } else {
            (view!!.findViewById<ConstraintLayout>(R.id.vehicleCardBackground).background as? TransitionDrawable)?.startTransition(500)
        }
    }

    /**
     * Implemented by the parent fragment, which receives loading, dismissal, rent, tutorial and
     * legal-error events from the card.
     */
    interface VehicleCardCallBack {
        fun onLoadingStarted()
        fun onLoadingFinished()

        fun onVehicleCardDismissed()
        fun onEndRentListener()
        fun onStartNewRentListener()
        fun showTutorialFragment()

        fun onStartRentLegalReasonsError()
    }
}
