/*
 * Runs a vehicle card screen through renting: it loads the user's active rents and the scanned
 * device, then starts or ends a rent as the card's state moves on, publishing each outcome through
 * LiveData. loadActiveRentAndDevice must succeed first, because it fills vehicleDetails, which
 * updateState and rentHandler read; while vehicleDetails is null, updateState sends nothing. Each
 * request's repository LiveData is added as a source of a MediatorLiveData, whose observer posts
 * results, errors and progress-bar changes. The repository sources only deliver while their
 * mediator has an active observer.
 */
package com.valrimex.app.fragments.vehiclecard

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.analytics.trackingEvents.rent.TrackingRentEndButtonEvent
import com.valrimex.app.analytics.trackingEvents.rent.TrackingRentEndedEvent
import com.valrimex.app.analytics.trackingEvents.rent.TrackingRentStartButtonEvent
import com.valrimex.app.analytics.trackingEvents.rent.TrackingRentStartEvent
import com.valrimex.app.data.DevicesRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.fragments.map.RentState
import com.valrimex.app.model.devices.Device
import com.valrimex.app.model.rent.PhaseState
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.error.APIStatusCode
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel

/**
 * analyticHelper defaults to the AnalyticsHelper object and is handed to TrackableViewModel, which
 * the sendEvent calls below go through.
 */
class VehicleCardViewModel(
    application: Application,
    private val rentRepository: RentRepository,
    private val devicesRepository: DevicesRepository,
    analyticHelper: AnalyticsWrapper = AnalyticsHelper
) : TrackableViewModel(application, analyticHelper) {

    /**
     * Null until a device lookup succeeds, then replaced by the device's mapVehicle; the rent
     * flows change its rentState, currentRent and rent in place.
     */
    var vehicleDetails: MapVehicle? = null

    /**
     * Gets every failure except a start refused with UNAVAILABLE_FOR_LEGAL_REASONS, which goes to
     * legalReasonsError instead.
     */
    val errorHandler = MutableLiveData<APIError?>()
    val progressBarIsAnimating = MutableLiveData<Boolean?>()
    /**
     * A bare signal that vehicleDetails has changed, posted after each state change so observers
     * read it again.
     */
    val updateUIForChangeRentState = MutableLiveData<Unit?>()
    val startNewRent = MediatorLiveData<Rent>()
    val legalReasonsError = MediatorLiveData<Unit>()
    val endCurrentRent = MediatorLiveData<Rent?>()
    val activeRent = MediatorLiveData<RentsList?>()
    val device = MediatorLiveData<Device?>()


    /**
     * Each call adds a fresh repository LiveData as a source. The first response turns the
     * progress bar off.
     */
    private fun startNewRent(qrCode: String, rentPhase: PhaseState, latitude: Double, longitude: Double) {
        progressBarIsAnimating.postValue(true)
        startNewRent.addSource(startRent(qrCode, rentPhase.value, latitude, longitude)) { rentResponse ->
            progressBarIsAnimating.postValue(false)
            when {
                // Error is checked before data, so a response carrying both counts as a failure.
                rentResponse?.error != null -> {
                    // Reverts the RENTED state set by updateState, so the next tap tries to start
                    // a rent again.
                    vehicleDetails?.rentState = RentState.NOT_RENTED
                    updateUIForChangeRentState.postValue(Unit)
                    // Only the apiError variant can carry the legal-reasons code; any other error
                    // type gives a null cast and falls through to errorHandler.
                    val apiError = rentResponse.error as? APIError.apiError
                    if (apiError?.errorCode == APIStatusCode.UNAVAILABLE_FOR_LEGAL_REASONS) {
                        legalReasonsError.postValue(Unit)
                    } else {
                        errorHandler.postValue(rentResponse.error)
                    }
                }
                rentResponse?.data != null -> {
                    rentResponse.data.id?.let {
                        sendEvent(TrackingRentStartEvent(it.toInt()))
                    }
                    startNewRent.postValue(rentResponse.data)
                    // Storing the new rent here is what lets a later ENDED_RENT step find its id
                    // in rentHandler.
                    vehicleDetails?.currentRent = rentResponse.data
                    updateUIForChangeRentState.postValue(Unit)
                }
            }
        }
    }

    /**
     * Advances the card's state machine one step before any request: NOT_RENTED becomes RENTED and
     * RENTED becomes ENDED_RENT. ENDED_RENT is left as it is, so rentHandler sends the end request
     * again for it.
     */
    fun updateState(latitude: Double, longitude: Double) {
        vehicleDetails?.rentState?.let {
            when (it) {
                RentState.NOT_RENTED -> vehicleDetails?.rentState = RentState.RENTED
                RentState.RENTED -> vehicleDetails?.rentState = RentState.ENDED_RENT
                else -> {}
            }
        }
        // rentHandler reads the state just set, so a NOT_RENTED card sends a start request and a
        // RENTED card sends an end request.
        rentHandler(latitude, longitude)
    }

    private fun endCurrentRent(rentId: Int) {
        progressBarIsAnimating.postValue(true)
        endCurrentRent.addSource(endRent(rentId)) { rentResponse ->
            progressBarIsAnimating.postValue(false)
            when {
                rentResponse?.error != null -> {
                    // Unlike a failed start, rentState is not rolled back here.
                    errorHandler.postValue(rentResponse.error)
                }
                rentResponse?.data != null -> {
                    rentResponse.data.deviceQRCode?.let {
                        sendEvent(TrackingRentEndedEvent(it))
                    }
                    endCurrentRent.postValue(rentResponse.data)
                    // The ended rent replaces currentRent, so its id stays available if
                    // updateState runs again.
                    vehicleDetails?.currentRent = rentResponse.data
                    updateUIForChangeRentState.postValue(Unit)
                }
            }
        }
    }

    fun loadActiveRentAndDevice(qrCode: String?) {
        progressBarIsAnimating.postValue(true)
        activeRent.addSource(rentRepository.getActiveRents()) { rentResponse ->
            when {
                // On success the progress bar stays on here. The device lookup started next turns
                // it off, or, with no QR code to look up, getDeviceAndConfigureViewModel does.
                rentResponse?.data != null -> {
                    activeRent.postValue(rentResponse.data)
                    // Attaches the last element of the list as the vehicle's rent, or null when
                    // the list is empty.
                    getDeviceAndConfigureViewModel(qrCode, rentResponse.data.elements.lastOrNull())
                }
                rentResponse?.error != null -> {
                    progressBarIsAnimating.postValue(false)
                    errorHandler.postValue(rentResponse.error)
                }
            }
        }
    }

    private fun getDeviceAndConfigureViewModel(qrCode: String?, activeRent: Rent?) {
        // Posted again even when reached from loadActiveRentAndDevice, which already set it.
        progressBarIsAnimating.postValue(true)
        qrCode?.let {
            device.addSource(getDeviceByQrCode(it)) { deviceResponse ->
                progressBarIsAnimating.postValue(false)
                when {
                    deviceResponse?.data != null -> {
                        // Replaces the whole vehicle object, so any rentState or currentRent held
                        // on the previous one is dropped.
                        vehicleDetails = deviceResponse.data.mapVehicle
                        vehicleDetails?.rent = activeRent
                        device.postValue(deviceResponse.data)
                    }
                    deviceResponse?.error != null -> {
                        errorHandler.postValue(deviceResponse.error)
                    }
                }
            }
        } ?: progressBarIsAnimating.postValue(false)
    }

    private fun rentHandler(latitude: Double, longitude: Double) {
        vehicleDetails?.let {
            when (it.rentState) {
                RentState.RENTED -> {
                    it.qrCode?.let { qrCode ->
                        sendEvent(TrackingRentStartButtonEvent(vehicleId = qrCode))
                    }
                    // A null qrCode skips the tracking event but still sends a start request, with
                    // an empty string as the code.
                    startNewRent(it.qrCode ?: "", PhaseState.RIDE, latitude, longitude)
                }
                RentState.ENDED_RENT -> {
                    // With no current rent id, nothing is sent and the card stays at ENDED_RENT.
                    it.currentRent?.id?.let { id ->
                        sendEvent(TrackingRentEndButtonEvent(id.toInt()))
                        endCurrentRent(id.toInt())
                    }
                }
                else -> {} // We don't do anything here
            }
        }
    }

    private fun getDeviceByQrCode(qrCode: String): LiveData<CallbackResponse<Device>> =
        devicesRepository.getDeviceByQrCode(qrCode)

    private fun startRent(qrCode: String, rentPhase: String, latitude: Double, longitude: Double): LiveData<CallbackResponse<Rent>> =
        rentRepository.startRent(qrCode, rentPhase, latitude, longitude)

    /**
     * The rent id is turned back into a string for the repository call.
     */
    private fun endRent(rentId: Int): LiveData<CallbackResponse<Rent>> =
        rentRepository.endRent(rentId.toString())
}
