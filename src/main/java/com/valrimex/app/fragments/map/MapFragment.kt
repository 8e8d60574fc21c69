/*
 * Runs the map screen. It creates a screen-scoped MapViewModel and an activity-scoped
 * MapQrSharedViewModel, and passes their LiveData updates to a MapManager that draws vehicles,
 * areas and zones. It also switches the two QR buttons as cards open and close and as rents start
 * and end. For location, onCreate asks for permissions, and then the permission result or a later
 * onResume calls checkLocationAvailability. That check either prepares the map or shows one alert,
 * and viewModel.locationAlertShown records whether an alert is up. Profile and scan navigation go
 * through mapFragmentCallback and are blocked while viewModel.isCardLoading is true.
 */
package com.valrimex.app.fragments.map

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.analytics.trackingEvents.permission.TrackingPermissionGivenEvent
import com.valrimex.app.analytics.trackingProperties.permission.TrackingPermissionTypeValue
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.fragments.areacard.AreaCardFragment
import com.valrimex.app.fragments.termsofuse.TermsOfUseFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.sharedviewmodels.MapQrSharedViewModel
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.location.FLALocationManager
import com.valrimex.app.utils.location.LocationAvailabilityHelper
import com.valrimex.app.data.AreaRepository
import com.valrimex.app.data.DevicesRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.data.ZonesRepository
import com.google.android.gms.maps.SupportMapFragment

/**
 * Serves as the callback for the vehicle card, the area card, MapManager's pop-up card events and
 * back presses.
 */
class MapFragment : BaseFragment(), VehicleCardFragment.VehicleCardCallBack, MapManager.OnDisplayingPopUpCard,
    AreaCardFragment.OnCloseClickListener, OnBackPressed {

    private companion object {
        /**
         * Only a permission result with this request code makes onRequestPermissionsResult run the
         * location check.
         */
        const val FINE_LOCATION_PERMISSION_CODE = 100
    }

    /**
     * Built at the end of onCreate, so every use goes through a safe call.
     */
    private var mapManager: MapManager? = null
    /**
     * Set from outside this class; while it is null, navigation, tutorial and dismiss requests do
     * nothing.
     */
    var mapFragmentCallback: MapFragmentCallback? = null
    private lateinit var sharedViewModel: MapQrSharedViewModel
    private lateinit var viewModel: MapViewModel

    override fun onPause() {
        super.onPause()
        // Turned off while the fragment is paused; onResume turns it back on and calls
        // continueTransaction.
        mapManager?.shouldPerformTransaction = false
    }

    override fun onResume() {
        super.onResume()

        mapManager?.shouldPerformTransaction = true
        mapManager?.continueTransaction()

        // The QR buttons are enabled again on every resume.
        requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton)?.apply { isEnabled = true }
        requireView().findViewById<ImageView>(R.id.qrCodeNormalButton)?.apply { isEnabled = true }

        val context = context ?: return

        // Returns early only when no alert was shown and location services are on. Example: the
        // user gets the services alert, leaves to switch GPS on and comes back; locationAlertShown
        // is true, so the check runs again and the permission-given event is queued to be sent.
        if (!viewModel.locationAlertShown && LocationAvailabilityHelper.areLocationServicesEnabled(context)) return

        viewModel.shouldSendLocationPermissionGivenEvent = true
        checkLocationAvailability()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
        bindFromViewModel()
        bindFromSharedViewModel()

        val context = context
        // The event is worth sending only if permission was missing when the fragment was created;
        // with no context the flag becomes false.
        viewModel.shouldSendLocationPermissionGivenEvent = context?.let { !LocationAvailabilityHelper.isLocationPermissionEnabled(it) } ?: false

        // The answer comes back in onRequestPermissionsResult with FINE_LOCATION_PERMISSION_CODE.
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            FINE_LOCATION_PERMISSION_CODE
        )

        // prepareMap later passes this instance to getMapAsync as the map-ready callback.
        mapManager = MapManager(viewModel, context, childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs whether permission was granted or denied; the check itself decides between
        // preparing the map and showing an alert.
        if (requestCode == FINE_LOCATION_PERMISSION_CODE) checkLocationAvailability()
    }

    override fun onBackPressed(): Boolean {
        mapFragmentCallback?.dismiss()
        return false
    }

    /**
     * Once a rent starts, both QR buttons are hidden and the loading flag is cleared so the other
     * buttons respond again.
     */
    override fun onStartNewRentListener() {
        mapManager?.handleStartRent()
        requireView().findViewById<ImageView>(R.id.qrCodeNormalButton)?.apply { visibility = View.INVISIBLE }
        requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton)?.apply { visibility = View.INVISIBLE }
        viewModel.isCardLoading = false
    }

    override fun onStartRentLegalReasonsError() {
        val fragment = TermsOfUseFragment()
        // The terms dialog gets the last known location when it opens.
        fragment.setLocation(FLALocationManager.lastKnownLocation)
        fragment.show(childFragmentManager, "TermsOfUseFragment")
    }

    /**
     * Ending a rent shows only the normal QR button again.
     */
    override fun onEndRentListener() {
        mapManager?.handleEndRent()
        requireView().findViewById<ImageView>(R.id.qrCodeNormalButton)?.apply { visibility = View.VISIBLE }
        viewModel.isCardLoading = false
    }

    override fun onLoadingFinished() {
        viewModel.isCardLoading = false
    }

    override fun onLoadingStarted() {
        viewModel.isCardLoading = true
    }

    override fun onShowPopUpCard() {
        // Because the test is == false, a null hasActiveRent (not loaded yet) or an active rent
        // leaves both buttons as they are.
        if (viewModel.hasActiveRent.value == false) {
            requireView().findViewById<ImageView>(R.id.qrCodeNormalButton)?.apply { visibility = View.VISIBLE }
            requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton)?.apply { visibility = View.INVISIBLE }
        }
    }

    /**
     * This is the reverse of onShowPopUpCard: with no active rent, the large button takes the
     * normal button's place.
     */
    override fun onHidePopUpCard() {
        if (viewModel.hasActiveRent.value == false) {
            requireView().findViewById<ImageView>(R.id.qrCodeNormalButton)?.apply { visibility = View.INVISIBLE }
            requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton)?.apply { visibility = View.VISIBLE }
        }
    }

    override fun onVehicleCardDismissed() {
        if (mapManager?.selectedMarker != null) {
            mapManager?.selectedMarker = null
        }
    }

    override fun onAreaCardCloseClick() {
        mapManager?.selectedPolygon = null
    }

    override fun showTutorialFragment() {
        mapFragmentCallback?.showTutorialFragment()
    }

    /**
     * If there is no activity or context, it returns without setting viewModel and
     * sharedViewModel. ViewModelProviders only calls the factory when no MapViewModel exists yet
     * for this fragment.
     */
    private fun initializeDependencies() {
        val activity = activity ?: return
        context ?: return
        val factory = viewModelFactory {
            val app = activity.application
            val devicesRepository = DevicesRepository()
            val rentRepository = RentRepository()
            val areaRepository = AreaRepository()
            val zonesRepository = ZonesRepository()
            MapViewModel(app, devicesRepository, rentRepository, areaRepository, zonesRepository)
        }
        viewModel = ViewModelProviders.of(this, factory).get(MapViewModel::class.java)
        // Scoped to the activity, so other fragments of the same activity get the same instance.
        sharedViewModel = ViewModelProviders.of(activity).get(MapQrSharedViewModel::class.java)
    }

    private fun bindFromViewModel() {
        viewModel.errorHandler.nonNull().observe(this) { error -> showError(error) }

        viewModel.progressBarIsAnimating.nonNull().observe(this) { isVisible ->
            val progressBar = requireView().findViewById<ProgressBar>(R.id.mapProgressBar)
            progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // Markers are reloaded before openVehicleCardIfNeeded, so the card it opens can use the
        // new list.
        viewModel.mapVehicles.nonNull().observe(this) {
            mapManager?.reloadVehicles(it)
            mapManager?.openVehicleCardIfNeeded()
        }

        viewModel.activeRents.nonNull().observe(this) {
            // An empty list leaves the large button's visibility unchanged.
            if (it.isNotEmpty()) requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton).visibility = View.INVISIBLE
        }

        viewModel.runningVehicle.nonNull().observe(this) {
            mapManager?.showRunningVehicle(it)
        }

        viewModel.areas.nonNull().observe(this) {
            mapManager?.showAreas(it)
        }

        viewModel.zones.nonNull().observe(this) { mapManager?.setupZones(it) }

        // Any removal event clears the selected polygon.
        viewModel.areasRemoved.nonNull().observe(this) {
            if (mapManager?.selectedPolygon != null) mapManager?.selectedPolygon = null
        }

        viewModel.showParkingAreas.nonNull().observe(this) { shouldShow ->
            mapManager?.displayingParkingAreas(shouldShow)
        }
    }

    private fun bindFromSharedViewModel() {
        // Each non-null device code from the shared model becomes the QR code of the selected
        // vehicle.
        sharedViewModel.deviceCode.nonNull().observe(this) { viewModel.qrCodeOfSelectedVehicle.postValue(it) }
    }

    private fun initListeners() {
        requireView().findViewById<ImageButton>(R.id.goToProfileButton).setOnClickListener {

            // Taps are ignored while a card is loading; the scan buttons below do the same.
            if (viewModel.isCardLoading) return@setOnClickListener

            mapFragmentCallback?.showProfileFragment(Navigator(R.id.fullOverlayFrame, childFragmentManager))
        }

        requireView().findViewById<ImageView>(R.id.qrCodeNormalButton).setOnClickListener {

            if (viewModel.isCardLoading) return@setOnClickListener

            mapFragmentCallback?.showScanVehicleFragment(Navigator(R.id.fullOverlayFrame, childFragmentManager))
        }

        requireView().findViewById<ImageButton>(R.id.qrCodeLargeButton).setOnClickListener {

            if (viewModel.isCardLoading) return@setOnClickListener

            mapFragmentCallback?.showScanVehicleFragment(Navigator(R.id.fullOverlayFrame, childFragmentManager))
        }

        // Zooming to the user is not blocked by isCardLoading.
        requireView().findViewById<ImageView>(R.id.currentLocationButton).setOnClickListener {
            mapManager?.zoomToUserLocation()
        }

        // Registers this fragment for MapManager's pop-up card events, once the view exists.
        mapManager?.setOnDisplayingPopUpCardListener(this)
    }

    /**
     * If all location services are available, it sends the tracking event at most once, closes any
     * alert, starts the location client and loads the map. Otherwise it shows an alert only if
     * none is showing. With no context it does nothing.
     */
    private fun checkLocationAvailability() {
        context?.let {
            if (LocationAvailabilityHelper.areAllLocationServicesAvailable(it)) {
                if (viewModel.shouldSendLocationPermissionGivenEvent) {
                    viewModel.sendEvent(TrackingPermissionGivenEvent(TrackingPermissionTypeValue.LOCATION))
                    viewModel.shouldSendLocationPermissionGivenEvent = false
                }
                removeLocationAlertIfNeeded()
                FLALocationManager.initFusedLocationClient()
                prepareMap()
            } else if (!viewModel.locationAlertShown) {
                showLocationAlertIfNeeded(it)
            }
        }
    }

    /**
     * Does nothing if the layout has no SupportMapFragment with this id.
     */
    private fun prepareMap() {
        (childFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment)?.getMapAsync(mapManager)
    }

    /**
     * Permission is checked before services, so at most one alert appears; locationAlertShown is
     * set after either branch.
     */
    private fun showLocationAlertIfNeeded(context: Context) {
        if (!LocationAvailabilityHelper.isLocationPermissionEnabled(context)) {
            LocationAvailabilityHelper.showLocationPermissionAlert(resources, fragmentManager)
        } else if (!LocationAvailabilityHelper.areLocationServicesEnabled(context)) {
            LocationAvailabilityHelper.showLocationServicesAlert(resources, fragmentManager, context)
        }

        viewModel.locationAlertShown = true
    }

    private fun removeLocationAlertIfNeeded() {
        // Dismisses both alert dialogs by their tags, because either one may be the one showing.
        if (viewModel.locationAlertShown) {
            (fragmentManager?.findFragmentByTag(LocationAvailabilityHelper.LOCATION_SERVICES_ALERT_TAG) as? DialogFragment)?.dismiss()
            (fragmentManager?.findFragmentByTag(LocationAvailabilityHelper.LOCATION_PERMISSION_ALERT_TAG) as? DialogFragment)?.dismiss()

            // Resetting the flag lets onResume skip the check until services are turned off again.
            viewModel.locationAlertShown = false
        }
    }
}
