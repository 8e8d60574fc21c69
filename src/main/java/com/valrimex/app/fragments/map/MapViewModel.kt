/*
 * Keeps the map screen's state: vehicles, parking and other areas, zones, active rents and the
 * running vehicle, each held in LiveData for the view to observe. The init block wires each
 * MediatorLiveData to a trigger LiveData. Posting to updateDevices, updateAreas, updateZones,
 * markerIsSelected or qrCodeOfSelectedVehicle starts a repository fetch, and the result is posted
 * back or sent to errorHandler. mapPositionChanged turns camera moves into these triggers by zoom
 * band and by distance moved. The polygons, zoneMarkers and defaultArea lists hold map objects
 * that the visibility and removal methods show, hide or take off the map.
 */
package com.valrimex.app.fragments.map

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.AnalyticsWrapper
import com.valrimex.app.data.AreaRepository
import com.valrimex.app.data.DevicesRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.data.ZonesRepository
import com.valrimex.app.extensions.add
import com.valrimex.app.extensions.addSourceOnce
import com.valrimex.app.model.areas.Area
import com.valrimex.app.model.areas.AreaType
import com.valrimex.app.model.areas.AreasResponse
import com.valrimex.app.model.devices.Device
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.model.zones.Zone
import com.valrimex.app.model.zones.ZonesResponse
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.RectangleCoordinates
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.trackableViewModel.TrackableViewModel
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.maps.android.SphericalUtil

class MapViewModel(application: Application, private val devicesRepository: DevicesRepository,
				   private val rentRepository: RentRepository,
				   private val areaRepository: AreaRepository,
				   private val zonesRepository: ZonesRepository,
				   analyticsHelper: AnalyticsWrapper = AnalyticsHelper) : TrackableViewModel(application,
	analyticsHelper) {
	val errorHandler: MutableLiveData<APIError> = MutableLiveData()
	val progressBarIsAnimating: MutableLiveData<Boolean> = MutableLiveData()
	val activeRents = MediatorLiveData<List<Rent>>()
	val areas = MediatorLiveData<ArrayList<Area>>()
	val zones = MediatorLiveData<ArrayList<Zone>>()
	val runningVehicle: MediatorLiveData<String?> = MediatorLiveData()
	val mapVehicles = MediatorLiveData<ArrayList<MapVehicle>>()
	var showParkingAreas: MediatorLiveData<Boolean> = MediatorLiveData()
	val qrCodeOfSelectedVehicle = MutableLiveData<String>()
	var hasActiveRent: MutableLiveData<Boolean> = MutableLiveData()
	val updateDevices = MutableLiveData<LatLngBounds>()
	val updateAreas = MutableLiveData<LatLngBounds>()
	val updateZones = MutableLiveData<Unit>()
	val areasRemoved = MutableLiveData<Unit>()
	val markerIsSelected = MutableLiveData<Unit>()
	val selectedMarker = MutableLiveData<Marker>()
	private var previousAreaUpdateRegion: LatLngBounds? = null
	/**
	 * Snapshot of the area list from before the latest successful area fetch, refilled in
	 * loadAreas before the new list is posted.
	 */
	var previousAreas: ArrayList<Area> = ArrayList()
	/**
	 * Map polygons whose tag is expected to be an Area; defaultArea may be one of them, so the
	 * visibility and removal code checks for it by identity.
	 */
	val polygons: ArrayList<Polygon> = ArrayList()
	val zoneMarkers: ArrayList<Marker> = ArrayList()

	var defaultArea: Polygon? = null
	var shouldSendLocationPermissionGivenEvent = false
	var locationAlertShown: Boolean = false
	var isCardLoading = false
	var isThereVehicleWhichShouldBeSelected = false
	var vehicleThatNeedsToBeSelected: MapVehicle? = null
	var allAreasShown = false
	var zonesShown = false

	/**
	 * hasActiveRent starts as false so that the "== false" checks below pass until a rent is
	 * found. The load calls only register sources, so the order affects no fetch.
	 */
	init {
		hasActiveRent.value = false
		loadActiveRents()
		loadZones()
		loadDevices()
		loadAreas()
		displayParkingAreas()
		loadDeviceByQRCode()
	}

	/**
	 * Zoom has three bands. Below the default-area level, zones show and vehicles clear. From that
	 * level up to and including the all-areas level, non-parking areas are hidden. Above it, zones
	 * are hidden, areas are shown and devices are requested. At exactly the all-areas level the
	 * middle band runs, but reloadDevices still requests devices because it tests ">=".
	 */
	fun mapPositionChanged(region: LatLngBounds, zoomScale: Float) {
		if (zoomScale < MapManager.REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA) {
			setZonesVisibility(true)
			defaultArea?.isVisible = false
			if (hasActiveRent.value == false) {
				mapVehicles.postValue(ArrayList())
			}
		} else if (zoomScale in MapManager.REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA..MapManager.REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS) {
			updateAreasOnCameraIdle(region) { setAreaVisibility(false) }
			if (hasActiveRent.value == false) {
				mapVehicles.postValue(ArrayList())
			}
		} else if (zoomScale > MapManager.REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS) {
			updateAreasOnCameraIdle(region) { setZonesVisibility(false) }
			if (!allAreasShown) {
				setAreaVisibility(true)
			}
			if (hasActiveRent.value == false) {
				updateDevices.postValue(region)
			}
		}
		checkIfDistanceHasChanged(region, zoomScale)
		reloadDevices(region, zoomScale)
	}

	/**
	 * Showing zones is refused while a rent is active; hiding always applies and updates
	 * zonesShown.
	 */
	fun setZonesVisibility(isVisible: Boolean) {
		if (isVisible && hasActiveRent.value == true) {
			return
		}
		zoneMarkers.forEach {
			it.isVisible = isVisible
		}
		zonesShown = isVisible
	}

	/**
	 * Polygons without an Area tag or type are skipped. Parking polygons are never hidden here.
	 * They are forced visible only when showing during an active rent.
	 */
	fun setAreaVisibility(isVisible: Boolean) {
		polygons.forEach { polygon ->
			val area = (polygon.tag as? Area) ?: return@forEach
			val areaType = area.type ?: return@forEach
			if (polygon !== defaultArea && areaType != AreaType.PARKING) {
				polygon.isVisible = isVisible
			}
			if (isVisible && hasActiveRent.value == true && areaType == AreaType.PARKING) {
				polygon.isVisible = true
			}
		}
		allAreasShown = isVisible
	}

	/**
	 * On the first call previousAreaUpdateRegion is null, so the distance is 0 and nothing
	 * refreshes. A later move whose centre lies 31 km from the last refresh centre passes the
	 * 30000 m limit. It then clears and refetches devices and areas if zoomed in, or removes all
	 * areas if zoomed out.
	 */
	private fun checkIfDistanceHasChanged(region: LatLngBounds, zoomScale: Float) {
		val currentCenter = region.center
		val previousCenter = previousAreaUpdateRegion?.center ?: region.center
		val distance = SphericalUtil.computeDistanceBetween(currentCenter, previousCenter)
		if (distance > AREAS_REFRESH_DISTANCE_IN_METERS) {
			if (zoomScale > MapManager.REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA) {
				if (hasActiveRent.value == false) {
					removeAllDevices()
					if (zoomScale > MapManager.REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS) {
						updateDevices.postValue(region)
					}
				}
				updateAreas.postValue(region)
				previousAreaUpdateRegion = region
			} else {
				removeAllVisibleAreas()
			}
		}
	}

	private fun loadZones() {
		// Each non-null trigger starts a new zones fetch and adds its LiveData as another source.
		// A response with neither data nor error only stops the spinner.
		zones.addSource(updateZones) {
			it ?: return@addSource
			progressBarIsAnimating.postValue(true)
			val zoneLiveData = fetchZones()
			zones.addSource(zoneLiveData) {
				progressBarIsAnimating.postValue(false)
				if (it?.data != null) {
					zones.postValue(it.data.zones)
				} else if (it?.error != null) {
					errorHandler.postValue(it.error)
				}
			}
		}
	}

	private fun loadActiveRents() {
		// The spinner flag is posted before the null check, so even a null trigger updates it. A
		// successful rent list goes on to handleInitialLoading.
		activeRents.addSource(markerIsSelected) {
			progressBarIsAnimating.postValue(shouldAnimateProgress())
			it ?: return@addSource
			val rentLiveData = fetchActiveRents()
			activeRents.addSource(rentLiveData) { response ->
				if (response?.data != null) {
					val elements = response.data.elements
					activeRents.postValue(elements)
					progressBarIsAnimating.postValue(false)
					handleInitialLoading(elements)
				} else if (response?.error != null) {
					progressBarIsAnimating.postValue(false)
					errorHandler.postValue(response.error)
				}
			}
		}
	}

	private fun loadDevices() {
		mapVehicles.addSource(updateDevices) {
			it ?: return@addSource
			// The rectangle is passed as north latitude, west longitude, south latitude, east
			// longitude from the visible bounds.
			val coordinates = RectangleCoordinates(it.northeast.latitude, it.southwest.longitude, it.southwest.latitude, it.northeast.longitude)
			mapVehicles.addSourceOnce(getDevices(coordinates)) { response ->
				val devices = response?.data?.devices
				if (devices != null) {
					mapVehicles.postValue(toMapVehicles(devices))
				} else if (response?.error != null) {
					errorHandler.postValue(response.error)
				}
			}
		}
	}

	private fun loadDeviceByQRCode() {
		// A QR code triggers a device lookup. The running vehicle is published only when no other
		// vehicle is waiting to be selected.
		runningVehicle.addSource(qrCodeOfSelectedVehicle) {
			it ?: return@addSource
			val liveData = getDeviceByQrCode(it)
			runningVehicle.addSource(liveData) { response ->
				if (response?.data != null) {
					addToMapVehiclesIfNeeded(response.data)
					progressBarIsAnimating.postValue(false)
					if (vehicleThatNeedsToBeSelected == null) {
						runningVehicle.postValue(response.data.qrCode)
					}
				} else if (response?.error != null) {
					errorHandler.postValue(response.error)
					progressBarIsAnimating.postValue(false)
				}
			}
		}
	}

	private fun loadAreas() {
		areas.addSource(updateAreas) { areaBoundaries ->
			areaBoundaries ?: return@addSource
			progressBarIsAnimating.postValue(true)
			val coordinates = RectangleCoordinates(areaBoundaries.northeast.latitude, areaBoundaries.southwest.longitude, areaBoundaries.southwest.latitude, areaBoundaries.northeast.longitude)
			val liveData = getAreas(coordinates)
			areas.addSource(liveData) { response ->
				progressBarIsAnimating.postValue(false)
				val receivedAreas = response?.data?.areas
				if (response?.data != null) {
					// The old list is copied before removing polygons so that previousAreas keeps
					// the prior state. If data holds null areas, removeUnnecessaryAreas gets null
					// and removes nothing.
					previousAreas.clear()
					previousAreas.addAll(areas.value ?: ArrayList())
					removeUnnecessaryAreas(receivedAreas)
					areas.postValue(receivedAreas)
				} else if (response?.error != null) {
					errorHandler.postValue(response.error)
				}
			}
		}
	}

	/**
	 * When a vehicle awaits selection, only vehicles whose qrCode matches qrCodeOfSelectedVehicle
	 * are kept, in the current list itself. The flag is then reset, so the next call clears
	 * everything.
	 */
	private fun removeAllDevices() {
		if (isThereVehicleWhichShouldBeSelected) {
			val previousVehicles = mapVehicles.value
			val vehiclesToRemove = arrayListOf<MapVehicle>()
			previousVehicles?.forEach {
				val qrCode = qrCodeOfSelectedVehicle.value
				if (it.qrCode != qrCode) {
					vehiclesToRemove.add(it)
				}
			}
			previousVehicles?.removeAll(vehiclesToRemove)
			mapVehicles.postValue(previousVehicles)
			isThereVehicleWhichShouldBeSelected = false
		} else {
			mapVehicles.postValue(ArrayList())
		}
	}

	internal fun toMapVehicles(devices: List<Device>): ArrayList<MapVehicle> {
		val mapVehicles = ArrayList<MapVehicle>()
		devices.forEach { mapVehicles.add(it.mapVehicle) }
		return mapVehicles
	}

	/**
	 * An empty list leaves hasActiveRent unchanged. Otherwise the last rent's device QR code is
	 * posted, which triggers loadDeviceByQRCode.
	 */
	internal fun handleInitialLoading(rents: List<Rent>) {
		if (rents.isNotEmpty()) {
			hasActiveRent.value = true
			rents.last().deviceQRCode?.let {
				qrCodeOfSelectedVehicle.postValue(it)
			}
		}
	}

	/**
	 * The general spinner is suppressed while a vehicle card is loading.
	 */
	internal fun shouldAnimateProgress(): Boolean = !isCardLoading

	private fun reloadDevices(region: LatLngBounds, zoomScale: Float) {
		if (zoomScale >= MapManager.REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS && hasActiveRent.value == false) {
			updateDevices.postValue(region)
		}
	}

	/**
	 * Presence is judged by MapVehicle equality. A new vehicle that is not the selected marker's
	 * vehicle is queued for selection only when no rent is active. During a rent the list is
	 * replaced with just this vehicle.
	 */
	internal fun addToMapVehiclesIfNeeded(device: Device) {
		val vehicle = device.mapVehicle
		val previousVehicles = mapVehicles.value
		val doesNotAlreadyExist = previousVehicles?.contains(vehicle) != true
		val selectedMarkerVehicle = selectedMarker.value?.tag as? MapVehicle
		if (doesNotAlreadyExist) {
			if (selectedMarkerVehicle != vehicle) {
				if (hasActiveRent.value == false) {
					vehicleThatNeedsToBeSelected = vehicle
					isThereVehicleWhichShouldBeSelected = true
				}
			}
			if (hasActiveRent.value == true) {
				mapVehicles.postValue(arrayListOf(vehicle))
			} else {
				mapVehicles.add(vehicle)
			}
		}
	}

	/**
	 * areas.value is set at once rather than posted, so that updateAreasOnCameraIdle sees null on
	 * the next camera move and requests a fresh fetch.
	 */
	private fun removeAllVisibleAreas() {
		polygons.forEach { it.remove() }
		polygons.clear()
		defaultArea?.remove()
		defaultArea = null
		areas.value = null
		areasRemoved.postValue(Unit)
	}

	/**
	 * Removals are collected first and applied after the loop, because removing from polygons
	 * while iterating it would throw a ConcurrentModificationException. Polygons without an Area
	 * tag are removed unless the list contains null. defaultArea is cleared if its polygon goes.
	 */
	internal fun removeUnnecessaryAreas(areasToShow: ArrayList<Area>?) {
		val polygonsToRemove = ArrayList<Polygon>()
		polygons.forEach {
			if (areasToShow?.contains(it.tag as? Area) == false) {
				it.remove()
				polygonsToRemove.add(it)
				if (it == defaultArea) {
					defaultArea = null
				}
			}
		}
		polygons.removeAll(polygonsToRemove)
	}

	/**
	 * Acts only when the default area is hidden or absent. With no areas loaded it requests them
	 * for this region. With areas loaded it shows the default area again. In both cases it then
	 * runs onUpdate. If the default area is already visible, onUpdate does not run.
	 */
	private fun updateAreasOnCameraIdle(region: LatLngBounds, onUpdate: () -> Unit) {
		if (defaultArea?.isVisible == false || defaultArea == null) {
			if (areas.value == null) {
				updateAreas.postValue(region)
				previousAreaUpdateRegion = region
			} else {
				defaultArea?.isVisible = true
			}
			onUpdate()
		}
	}

	private fun displayParkingAreas() {
		// showParkingAreas mirrors hasActiveRent and ignores null values.
		showParkingAreas.addSource(hasActiveRent) {
			if (it != null) {
				showParkingAreas.value = it
			}
		}
	}

	internal fun getDevices(coordinates: RectangleCoordinates) = devicesRepository.getDevices(coordinates)

	internal fun getDeviceByQrCode(qrCode: String): LiveData<CallbackResponse<Device>> {
		return devicesRepository.getDeviceByQrCode(qrCode)
	}

	internal fun getAreas(coordinates: RectangleCoordinates): LiveData<CallbackResponse<AreasResponse>> {
		return areaRepository.getAreas(coordinates)
	}

	internal fun fetchActiveRents(): LiveData<CallbackResponse<RentsList>> {
		return rentRepository.getActiveRents()
	}

	internal fun fetchZones(): LiveData<CallbackResponse<ZonesResponse>> {
		return zonesRepository.getZones()
	}

	private companion object {
		/**
		 * 30000 metres, or 30 km, between the current centre and the centre of the last area
		 * refresh.
		 */
		const val AREAS_REFRESH_DISTANCE_IN_METERS = 30000f
	}
}
