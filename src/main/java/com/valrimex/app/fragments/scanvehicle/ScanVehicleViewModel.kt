/*
 * Turns scan-screen inputs into observable state. A scanned link yields a device code straight
 * from its URL. Typed text of exactly six characters instead starts a repository lookup, whose
 * result updates deviceCode, the progress flag and the error stream. Mode and flashlight inputs
 * carry no data: each emission flips the current state. The outputs are MediatorLiveData, so their
 * sources run only while the mediator has active observers.
 */
package com.valrimex.app.fragments.scanvehicle

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.rent.TrackingVehicleRideAccessedEvent
import com.valrimex.app.analytics.trackingProperties.rent.TrackingVehicleAccessTypeValue
import com.valrimex.app.data.DevicesRepository
import com.valrimex.app.extensions.isQRCodeURLFormatValid
import com.valrimex.app.extensions.lastPathComponent
import com.valrimex.app.model.devices.Device
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel
import java.net.MalformedURLException
import java.net.URL

class ScanVehicleViewModel(application: Application,
                           private val repository: DevicesRepository,
                           analyticsHelper: AnalyticsWrapper = AnalyticsHelper): TrackableViewModel(application, analyticsHelper) {

    private companion object {
        const val CODE_LENGTH = 6
    }

    /**
     * Starts false; this class never reads or changes it.
     */
    var shouldSendCameraPermissionGivenEvent = false

    // Inputs
    val scannedLink = MutableLiveData<String>()
    /**
     * Only text of exactly CODE_LENGTH characters starts a lookup, so "12345" does nothing and
     * "123456" starts one.
     */
    val codeEntryText = MutableLiveData<String>()
    /**
     * The emitted value is ignored; each emission toggles scanVehicleMode.
     */
    val modeChanged = MutableLiveData<Unit>()
    val flashlightStateChanged = MutableLiveData<Unit>()

    // Outputs
    val errorHandler = MutableLiveData<APIError>()
    val progressBarIsAnimating = MutableLiveData<Boolean>()
    /**
     * Set directly from a valid scanned URL or from a finished lookup; codeEntryText only starts
     * lookups and never writes it itself.
     */
    val deviceCode = MediatorLiveData<String>()
    /**
     * The lookup currently attached to deviceCode, kept so that a newer lookup can detach it.
     */
    private var deviceLookup: LiveData<CallbackResponse<Device>>? = null
    val scanVehicleMode = MediatorLiveData<ScanVehicleMode>()
    val isFlashlightOn = MediatorLiveData<Boolean>()

    init {
        deviceCode.addSource(scannedLink) {
            it?.let { qrCodeUrl ->
                try {
                    // Text that is not a URL throws MalformedURLException, which is caught and
                    // ignored, so deviceCode keeps its old value.
                    val scannedUrl = URL(qrCodeUrl)
                    if (scannedUrl.isQRCodeURLFormatValid()) {
                        // A URL that fails isQRCodeURLFormatValid is dropped without any error
                        // being reported.
                        deviceCode.value = scannedUrl.lastPathComponent()
                    }
                } catch (ex: MalformedURLException) { }
            }
        }

        deviceCode.addSource(codeEntryText) {
            it?.let { qrCode ->
                if (qrCode.count() == CODE_LENGTH) {
                    handleGetDeviceByQrCodeCall(qrCode)
                }
            }
        }

        scanVehicleMode.addSource(modeChanged) {
            val currentValue = scanVehicleMode.value
            // Null means no mode has been set yet, so the first toggle selects ENTER_CODE; later
            // toggles alternate ENTER_CODE, QR_SCAN, ENTER_CODE.
            scanVehicleMode.value = if (currentValue != null) {
                when (currentValue) {
                    ScanVehicleMode.ENTER_CODE -> ScanVehicleMode.QR_SCAN
                    ScanVehicleMode.QR_SCAN -> ScanVehicleMode.ENTER_CODE
                }
            } else ScanVehicleMode.ENTER_CODE
        }

        isFlashlightOn.addSource(flashlightStateChanged) {
            val currentValue = isFlashlightOn.value
            // Starts null, so the first toggle turns the light on (true) and each later toggle
            // inverts it.
            isFlashlightOn.value = currentValue?.not() ?: true
        }
    }

    /**
     * Shows progress, then adds the lookup result as the deviceCode source in place of any earlier
     * lookup, whose late answer is then ignored. On an error, progress stops, the error is
     * reported and the device is not handled.
     */
    private fun handleGetDeviceByQrCodeCall(qrCode: String) {
        progressBarIsAnimating.value = true

        val source = getDeviceByQrCode(qrCode)
        deviceLookup?.let { deviceCode.removeSource(it) }
        deviceLookup = source
        deviceCode.addSource(source) { response ->
            response?.error?.let { error ->
                progressBarIsAnimating.postValue(false)
                errorHandler.postValue(error)
                return@addSource
            }

            response?.data?.let { device ->
                progressBarIsAnimating.postValue(false)

                // The event is sent only when the device has a code, and its light flag is false.
                device.qrCode?.let { qrCode ->
                    sendEvent(
                        TrackingVehicleRideAccessedEvent(
                            accessType = TrackingVehicleAccessTypeValue.CODE_ENTRY,
                            light = false,
                            vehicleId = qrCode
                        )
                    )
                }

                // A device whose qrCode is null posts null, clearing deviceCode.
                deviceCode.postValue(device.qrCode)
            }
        }
    }

    /**
     * Returns the repository's LiveData; its emissions are handled only while it is attached as a
     * deviceCode source.
     */
    private fun getDeviceByQrCode(qrCode: String) = repository.getDeviceByQrCode(qrCode)
}
