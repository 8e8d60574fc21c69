/*
 * Lets the user identify a vehicle either by pointing the camera at a QR code or by typing its
 * code into a pin entry field. Camera frames flow from a CameraSource into a QR-only
 * BarcodeDetector, whose processor posts the decoded text to the view model's scannedLink; typed
 * text goes to codeEntryText instead. The view model answers through LiveData: mode, flashlight
 * and progress values decide which views show, and once deviceCode emits, the code is handed to
 * the activity-scoped shared view model and the callback dismisses the screen. The camera only
 * starts after its surface is created and the camera permission result comes back, in that order.
 */
package com.valrimex.app.fragments.scanvehicle

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders

import com.chaos.view.PinView
import com.valrimex.app.R
import com.valrimex.app.alertprompt.AlertButton
import com.valrimex.app.alertprompt.AlertPrompt
import com.valrimex.app.analytics.trackingEvents.permission.TrackingPermissionGivenEvent
import com.valrimex.app.analytics.trackingEvents.rent.TrackingVehicleRideAccessedEvent
import com.valrimex.app.analytics.trackingProperties.permission.TrackingPermissionTypeValue
import com.valrimex.app.analytics.trackingProperties.rent.TrackingVehicleAccessTypeValue
import com.valrimex.app.app.log
import com.valrimex.app.coordinators.navigator.OnBackPressed
import com.valrimex.app.extensions.setFlashlightOn
import com.valrimex.app.extensions.afterTextChanged
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.sharedviewmodels.MapQrSharedViewModel
import com.valrimex.app.utils.SoftInputHelper
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.RectCutoutOverlay
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableDirection
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableFrameLayout
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import com.valrimex.app.data.DevicesRepository

/**
 * Both the swipe listener and the back handler end by asking the callback to dismiss, so swiping
 * down and pressing back close the screen the same way.
 */
class ScanVehicleFragment : BaseFragment(), SwipeableFrameLayout.SwipeableFrameLayoutListener, OnBackPressed {
    /**
     * Scoped to this fragment, while sharedViewModel is scoped to the activity, so the resolved
     * device code outlives this fragment.
     */
    private var viewModel: ScanVehicleViewModel? = null
    private var sharedViewModel: MapQrSharedViewModel? = null

    /**
     * The camera source is built from this detector, so the two are always replaced together in
     * onViewCreated and released together in onDestroy.
     */
    private var detector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null

    /**
     * Set by the owner; while it is null, back, swipe dismissal, the permission alert and a
     * resolved code all leave the fragment on screen.
     */
    var scanVehicleFragmentCallback: ScanVehicleFragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_vehicle, container, false)
    }

    /**
     * View models are created here, before any view exists, so that bindData in onViewCreated has
     * something to observe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDependencies()
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists because the bindings look views up and observe with
        // viewLifecycleOwner.
        bindData()

        offsetByStatusBarSize(requireView().findViewById<TextView>(R.id.qrTitle))

        // The detector must be built first because the camera source builder takes it. A pair
        // built for an earlier view of this fragment is released first.
        detector?.release()
        cameraSource?.release()
        initBarcodeDetector()
        initCameraSource()
        initCodeEntryLayoutListener()

        // Swiping the layout down leads to onDismissed, which dismisses through the callback.
        requireView().findViewById<SwipeableFrameLayout>(R.id.scanSwipeableLayout)?.setListener(this)
        requireView().findViewById<SwipeableFrameLayout>(R.id.scanSwipeableLayout)?.setDirection(SwipeableDirection.SWIPE_DOWN)
    }

    override fun onResume() {
        super.onResume()
        // On each resume, posting false makes the flashlight observer turn the torch off and reset
        // the button icon, but only once a camera source has been built.
        if (cameraSource != null) {
            viewModel?.isFlashlightOn?.postValue(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        detector?.release()
        // The camera is stopped before it is released, and the detector it feeds is released as
        // well.
        cameraSource?.stop()
        cameraSource?.release()
    }

    override fun onBackPressed(): Boolean {
        scanVehicleFragmentCallback?.dismiss()
        // Returning true marks the back press as handled.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Without a context the permission result is ignored entirely.
        val context = this.context ?: return
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // When permission is granted start camera, else prompt permission not given alert
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // The flag is set in surfaceCreated only when permission was missing before the
                // request, so the granted event is sent once, when the user grants at the prompt,
                // and never when permission already existed.
                if (viewModel?.shouldSendCameraPermissionGivenEvent == true) {
                    viewModel?.sendEvent(TrackingPermissionGivenEvent(TrackingPermissionTypeValue.CAMERA))
                    viewModel?.shouldSendCameraPermissionGivenEvent = false
                }
                try {
                    // The surface already exists here because the request is made from
                    // surfaceCreated; if start throws, an alert is shown whose button posts the
                    // mode-change event.
                    cameraSource?.start(requireView().findViewById<SurfaceView>(R.id.qrCameraView).holder)
                } catch (exception: Exception) {
                    showCameraNotAccessibleAlert()
                    log.logException(exception)
                    log.error(TAG, "Fail to connect to camera service")
                }
            } else {
                showCameraPermissionAlert()
            }
        }
    }

    /**
     * Every touch is offered to the swipeable layout for interception.
     */
    override fun onShouldInterceptTouchEvent(): Boolean = true

    override fun onDismissed() {
        scanVehicleFragmentCallback?.dismiss()
    }

    override fun onLayoutPositionChange() {
        // The keyboard is hidden whenever the swipeable layout moves.
        SoftInputHelper.hideSoftInput(context, view)
    }

    private fun initializeDependencies() {
        // If there is no activity or context, both view models stay null and every later call
        // through them does nothing.
        activity?.let {
            context ?: return
            viewModel = ViewModelProviders.of(this, viewModelFactory {
                ScanVehicleViewModel(it.application, DevicesRepository())
            }).get(ScanVehicleViewModel::class.java)
            sharedViewModel = ViewModelProviders.of(it).get(MapQrSharedViewModel::class.java)
        }
    }

    private fun bindData() {
        bindFromViewModel()
        bindToViewModel()
    }

    private fun bindFromViewModel() {
        // Null emissions are skipped; a real code hides the keyboard, publishes the code to the
        // shared view model and dismisses the screen.
        viewModel?.deviceCode?.nonNull()?.observe(viewLifecycleOwner) { deviceCode ->
            SoftInputHelper.hideSoftInput(context, view)
            sharedViewModel?.deviceCode?.value = deviceCode
            scanVehicleFragmentCallback?.dismiss()
        }

        viewModel?.errorHandler?.nonNull()?.observe(viewLifecycleOwner) {
            showError(it)
        }

        viewModel?.scanVehicleMode?.nonNull()?.observe(viewLifecycleOwner) {
            setLayoutForMode(it)
        }

        viewModel?.isFlashlightOn?.nonNull()?.observe(viewLifecycleOwner) {
            setFlashlightStatus(it)
        }

        viewModel?.progressBarIsAnimating?.nonNull()?.observe(viewLifecycleOwner) { isAnimating ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (isAnimating) View.VISIBLE else View.GONE
        }
    }

    private fun bindToViewModel() {
        requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)?.afterTextChanged {
            // Each text change is set synchronously with value, since these callbacks run on the
            // main thread.
            viewModel?.codeEntryText?.value = it
        }

        requireView().findViewById<Button>(R.id.qrSwitchMode)?.setOnClickListener {
            // Only an event is posted; the view model decides the next mode and reports it back
            // through scanVehicleMode.
            viewModel?.modeChanged?.postValue(Unit)
        }

        requireView().findViewById<Button>(R.id.qrFlashlight)?.setOnClickListener {
            viewModel?.flashlightStateChanged?.postValue(Unit)
        }

        requireView().findViewById<TextView>(R.id.qrRetry)?.setOnClickListener {
            // Clearing the field also fires afterTextChanged, which resets codeEntryText to an
            // empty string.
            requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)?.setText("")
        }
    }

    private fun initBarcodeDetector() {
        detector = BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build()
        detector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
                // unused
            }

            // Called by the detector off the main thread, hence postValue; only the first detected
            // item is used, and every call with at least one item sends a tracking event and posts
            // the text again.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val items = detections?.detectedItems
                if (items != null && items.size() > 0) {
                    val qrCodeText = items.valueAt(0).displayValue as String
                    viewModel?.sendEvent(
                            TrackingVehicleRideAccessedEvent(
                                    TrackingVehicleAccessTypeValue.SCAN,
                                    viewModel?.isFlashlightOn?.value ?: false,
                                    qrCodeText
                            )
                    )
                    viewModel?.scannedLink?.postValue(qrCodeText)
                }
            }
        })
    }

    private fun initCameraSource() {
        // The 1280 by 720 preview size is a request; the camera source picks the closest size the
        // device supports.
        cameraSource = CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(CAMERA_PREVIEW_WIDTH, CAMERA_PREVIEW_HEIGHT)
                .setAutoFocusEnabled(true)
                .build()

        requireView().findViewById<SurfaceView>(R.id.qrCameraView)?.let {
            it.holder?.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(surfaceHolder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                    // unused
                }

                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder?) {
                    // Stops the camera when the surface goes away; when the surface is created
                    // again, permission is requested again, and the result handler restarts the
                    // camera.
                    cameraSource?.stop()
                }

                override fun surfaceCreated(surfaceHolder: SurfaceHolder?) {
                    // The permission request is made each time the surface is created, and the
                    // camera itself starts only in onRequestPermissionsResult.
                    viewModel?.shouldSendCameraPermissionGivenEvent = !isCameraPermissionEnabled()
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        CAMERA_PERMISSION_REQUEST_CODE
                    )
                }
            })
        }

    }

    private fun isCameraPermissionEnabled() : Boolean {
        // Reports no permission when there is no context.
        val context = this.context ?: return false
        return ContextCompat.checkSelfPermission(context,
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun initCodeEntryLayoutListener() {
        requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)?.apply {
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val listener = this
                        requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)?.apply {
                            // The listener removes itself first, so the width is set only once, on
                            // the first layout pass.
                            viewTreeObserver.removeOnGlobalLayoutListener(listener)
                            // Splits the field's width evenly after removing the gaps; for
                            // example, a width of 600 with 6 items and a spacing of 12 gives (600
                            // - 5 * 12) / 6 = 90, and integer division drops any remainder.
                            itemWidth = (width - (itemCount - 1) * itemSpacing) / itemCount
                        }
                    }
                }
            )
        }
    }

    private fun setLayoutForMode(mode: ScanVehicleMode) {
        // Each mode sets only its own group visible, and the other group falls back to the
        // INVISIBLE default.
        when (mode) {
            ScanVehicleMode.QR_SCAN -> {
                setVisibility(qrScanViewsVisibility = View.VISIBLE)
            }
            ScanVehicleMode.ENTER_CODE -> {
                setVisibility(codeEntryViewsVisibility = View.VISIBLE)
            }
        }
    }

    private fun setVisibility(qrScanViewsVisibility: Int = View.INVISIBLE,
                              codeEntryViewsVisibility: Int = View.INVISIBLE) {
        // In code entry mode the camera view is tinted with transparentDarkBlue, and the title and
        // switch-button icon change to match.
        requireView().findViewById<SurfaceView>(R.id.qrCameraView)?.setBackgroundColor(
            if (codeEntryViewsVisibility == View.VISIBLE) ResourcesCompat.getColor(resources, R.color.transparentDarkBlue, null) else Color.TRANSPARENT
        )

        requireView().findViewById<TextView>(R.id.qrTitle)?.text = resources.getString(
            if (codeEntryViewsVisibility == View.VISIBLE) R.string.scan_to_ride_enter_code else R.string.scan_to_ride
        )

        requireView().findViewById<Button>(R.id.qrSwitchMode)?.background = ResourcesCompat.getDrawable(resources,
            if(codeEntryViewsVisibility == View.VISIBLE) R.drawable.qr_switch_mode_selected else R.drawable.qr_switch_mode_icon, null)

        // qr-scan
        requireView().findViewById<RectCutoutOverlay>(R.id.qrOverlayView)?.visibility = qrScanViewsVisibility
        requireView().findViewById<ImageView>(R.id.qrFrameRect)?.visibility = qrScanViewsVisibility
        requireView().findViewById<TextView>(R.id.qrScanToRideDescription)?.visibility = qrScanViewsVisibility

        // code-entry
        requireView().findViewById<PinView>(R.id.qrCodeEntryEditText)?.visibility = codeEntryViewsVisibility
        requireView().findViewById<TextView>(R.id.qrEnterCodeDescription)?.visibility = codeEntryViewsVisibility
        requireView().findViewById<TextView>(R.id.qrRetry)?.visibility = codeEntryViewsVisibility

        // The keyboard is only shown for code entry and is never hidden from here.
        if (codeEntryViewsVisibility == View.VISIBLE) {
            SoftInputHelper.showSoftInput(context, requireView().findViewById<PinView>(R.id.qrCodeEntryEditText))
        }
    }

    private fun setFlashlightStatus(isOn: Boolean) {
        // The torch is switched through the camera source, but the button icon is updated even
        // when no camera source exists.
        cameraSource?.setFlashlightOn(isOn)

        requireView().findViewById<Button>(R.id.qrFlashlight)?.background = ResourcesCompat.getDrawable(resources,
            if(isOn) R.drawable.qr_flashlight_selected else R.drawable.qr_flashlight_icon, null)
    }

    private fun showCameraNotAccessibleAlert() {
        AlertPrompt().also { alertPrompt ->
            alertPrompt.title = getString(R.string.error)
            alertPrompt.message = resources.getString(R.string.camera_not_accessible)
            // The OK button posts the same mode-change event as the switch button.
            alertPrompt.positiveButton =
                AlertButton(
                    title = resources.getString(R.string.dialog_button_ok),
                    action = {
                        viewModel?.modeChanged?.postValue(Unit)
                    })
            // Without a fragment manager no alert is shown.
            fragmentManager?.let {
                alertPrompt.show(it, "Camera Not Accessible")
            }
        }
    }

    private fun showCameraPermissionAlert() {
        AlertPrompt().also { alertPrompt ->
            alertPrompt.title = getString(R.string.error)
            alertPrompt.message = resources.getString(R.string.camera_access)
            alertPrompt.positiveButton =
                AlertButton(
                    title = resources.getString(R.string.dialog_button_ok),
                    action = { scanVehicleFragmentCallback?.dismiss() }
                )
            fragmentManager?.let {
                alertPrompt.show(it, "Camera Permission")
            }
        }
    }

    companion object {
        const val TAG = "ScanVehicleFragment"
        private const val CAMERA_PREVIEW_WIDTH = 1280
        private const val CAMERA_PREVIEW_HEIGHT = 720
        /**
         * Matched in onRequestPermissionsResult to recognise the camera request made from
         * surfaceCreated.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE: Int = 123
    }
}
