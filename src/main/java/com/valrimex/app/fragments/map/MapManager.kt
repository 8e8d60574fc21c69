/*
 * Runs a Google map that shows rentable vehicles as markers, zones as image markers and areas as
 * polygons, and swaps pop-up cards for the selected vehicle or area in a child fragment container.
 * Map callbacks for marker, map and polygon clicks change the selection through the selectedMarker
 * and selectedPolygon setters, which recolour markers, change stroke widths, move the camera and
 * show or hide cards. Camera movement switches zone markers, the shaded default area and the other
 * area polygons on and off at zoom thresholds 8, 9 and 10. State is split between vehicleMarkers
 * and map here and the zone markers, polygons, default area and rent flag in MapViewModel. Every
 * map operation waits for onMapReady to store the map, and shouldPerformTransaction can suspend
 * the card transactions until continueTransaction brings the cards back in line.
 */
package com.valrimex.app.fragments.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.valrimex.app.R
import com.valrimex.app.app.App
import com.valrimex.app.extensions.configure
import com.valrimex.app.fragments.areacard.AreaCardFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.model.areas.Area
import com.valrimex.app.model.areas.AreaType
import com.valrimex.app.model.areas.Vertex
import com.valrimex.app.model.zones.Zone
import com.valrimex.app.utils.RectangleCoordinates
import com.valrimex.app.utils.asynctasks.ZoneMarkerAsyncTask
import com.valrimex.app.utils.asynctasks.ZoneMarkerCallback
import com.valrimex.app.utils.location.FLALocationManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

/**
 * Handles the map's click and camera callbacks and receives finished zone marker options. When
 * context is null, the location setup, polygon styling and zoom-based colour changes are skipped.
 */
class MapManager(
    private val viewModel: MapViewModel,
    private val context: Context?,
    private val childFragmentManager: FragmentManager
) : OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraIdleListener,
    GoogleMap.OnPolygonClickListener,
    ZoneMarkerCallback {

    /**
     * When false, showVehicleCard, hideVehicleCard and showAreaCard skip their fragment
     * transactions but still update isVehicleCardUp and notify the listener. hideAreaCardIfNeeded
     * ignores this flag.
     */
    var shouldPerformTransaction: Boolean = true
    /**
     * The selectedMarker setter passes the negation of this flag, so the card slides in only when
     * no vehicle card is already up. Switching straight from one vehicle to another replaces the
     * card without animation.
     */
    var isVehicleCardUp = false

    var selectedMarker: Marker? = null
        set(value) {
            // The old marker gets the plain icon before the new one gets the selected icon,
            // because field still refers to the previous marker until the last line.
            field?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.scooter_marker))
            value?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.scooter_marker_selected))
            // The view model receives the marker through postValue, so its observers see the
            // change after this setter returns.
            viewModel.selectedMarker.postValue(value)
            if (value == null) {
                hideVehicleCard()
            } else {
                showVehicleCard(value.tag as? MapVehicle, !isVehicleCardUp)
                zoomTo(value.position.latitude, value.position.longitude)
            }
            // Assigned last, so the getter still returns the previous marker while the card calls
            // and listener callbacks above run.
            field = value
        }

    /**
     * Works as a toggle. If a polygon is already selected, any assignment restores its normal
     * stroke, hides the area card and clears the field, and the new value is discarded. For
     * example, with A selected, assigning B leaves nothing selected.
     */
    var selectedPolygon: Polygon? = null
        set(value) {
            if (field != null) {
                // Widths are scaled by screen density, falling back to 1.0. At density 3.0 a
                // polygon gets 7.5 px normally and 12 px when selected.
                val scale: Float = App.res?.displayMetrics?.density ?: 1.0F
                field?.strokeWidth = POLYGON_STROKE_WIDTH * scale
                // Remove area card
                hideAreaCardIfNeeded()
                field = null
            } else {
                // A polygon whose tag is not an Area still becomes selected with the thick stroke,
                // but no card is shown.
                val area: Area? = value?.tag as? Area
                value?.strokeWidth = POLYGON_SELECTED_STROKE_WIDTH * (App.res?.displayMetrics?.density
                    ?: 1.0F)
                // Display area card
                area?.let { showAreaCard(it) }
                field = value
            }
        }

    /**
     * Holds only the markers made by createMarker, each tagged with its MapVehicle. Entries leave
     * through showOrRemoveMarker, which also removes them from the map.
     */
    private val vehicleMarkers = ArrayList<Marker>()

    /**
     * Null until onMapReady, and every use is guarded by a null check.
     */
    private var map: GoogleMap? = null
    private var listener: OnDisplayingPopUpCard? = null

    override fun onMapReady(googleMap: GoogleMap) {
        // Setup runs only on the first call. A later call with the map already stored skips it and
        // only re-shows the card for a kept selection.
        if (map == null) {
            map = googleMap
            // Disable map toolbar
            map?.uiSettings?.isMapToolbarEnabled = false
            // Set up map listeners
            map?.setOnMarkerClickListener(this)
            map?.setOnMapClickListener(this)
            map?.setOnCameraIdleListener(this)
            map?.setOnPolygonClickListener(this)
            map?.uiSettings?.isCompassEnabled = false
            // Check for location permission then zoom to user location
            if (context != null && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The my-location dot is enabled only when fine location is granted, and its
                // built-in button stays hidden.
                map?.isMyLocationEnabled = true
                map?.uiSettings?.isMyLocationButtonEnabled = false
                zoomToUserLocation()
            }
            // Both signals are posted only once the map exists, so whatever the view model does in
            // response can rely on it.
            viewModel.markerIsSelected.postValue(Unit)
            viewModel.updateZones.postValue(Unit)
            // Set up on zoom change callback
            initOnCameraChangeListener()
        }

        // Show vehicle card for the selected marker
        if (selectedMarker != null) {
            val mapScooter: MapVehicle? = selectedMarker?.tag as? MapVehicle
            // Shown without animation because the card belongs to a selection that already
            // existed.
            showVehicleCard(mapScooter, false)
        }
    }

    /**
     * Returns true only for zone markers, which stops the map's default centring and info window
     * for them. Vehicle marker clicks return false.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (vehicleMarkers.contains(marker)) {
            if (selectedMarker != marker) {
                selectedMarker = marker
                // While this is true, map and polygon clicks leave the selected vehicle in place
                // (see deselectVehicleMarkerIfNeeded).
                viewModel.isCardLoading = true
                if (viewModel.hasActiveRent.value == true) {
                    viewModel.markerIsSelected.postValue(Unit)
                }
            }
        }
        val isZoneMarker = viewModel.zoneMarkers.contains(marker)
        if (isZoneMarker) {
            zoomTo(
                marker?.position?.latitude, marker?.position?.longitude,
                ZONE_TAP_ZOOM_SCALE
            )
        }
        // Any marker tap clears a selected polygon. Because of the toggle setter, assigning null
        // always deselects.
        if (selectedPolygon != null) {
            selectedPolygon = null
        }
        return isZoneMarker
    }

    override fun onMapClick(latLng: LatLng?) {
        deselectVehicleMarkerIfNeeded()
        if (selectedPolygon != null) {
            selectedPolygon = null
        }
    }

    /**
     * Runs when camera movement ends and reports the visible bounds and zoom to the view model.
     * Nothing is reported while the projection or map is unavailable.
     */
    override fun onCameraIdle() {
        val projection = map?.projection
        val latLngBounds = projection?.visibleRegion?.latLngBounds
        latLngBounds?.let {
            map?.let {
                viewModel.mapPositionChanged(latLngBounds, it.cameraPosition.zoom)
            }
        }
    }

    /**
     * Consumes the pending vehicle request: it moves the camera, then selects the marker whose tag
     * equals the vehicle. If no marker matches, the selection becomes null, which hides the card.
     * The request is cleared in both cases.
     */
    fun openVehicleCardIfNeeded() {
        val scooter = viewModel.vehicleThatNeedsToBeSelected
        if (scooter != null) {
            zoomTo(scooter.position?.latitude, scooter.position?.longitude)
            val marker = vehicleMarkers.firstOrNull { it.tag as? MapVehicle == scooter }
            selectedMarker = marker
            viewModel.vehicleThatNeedsToBeSelected = null
        }
    }

    /**
     * Called from onMapReady only after the fine location check there. The camera goes to the
     * reported coordinates at zoom 16.
     */
    @SuppressLint("MissingPermission")
    fun zoomToUserLocation() {
        if (context != null) {
            FLALocationManager.getLocation { latitude, longitude ->
                zoomTo(latitude, longitude, USER_LOCATION_ZOOM_SCALE)
            }
        }
    }

    /**
     * A polygon is selected only when no vehicle is selected. With a vehicle selected, the tap
     * clears that vehicle instead, unless its card is still loading, and the polygon stays
     * unselected.
     */
    override fun onPolygonClick(polygon: Polygon?) {
        if (selectedMarker == null) {
            selectedPolygon = polygon
        }
        deselectVehicleMarkerIfNeeded()
    }

    /**
     * Receives each zone marker built by ZoneMarkerAsyncTask, stops the progress animation and
     * records the marker. While the default area is visible, every zone marker, including ones
     * added earlier, is hidden.
     */
    override fun markerSetUp(markerOptions: MarkerOptions) {
        map?.let {
            viewModel.progressBarIsAnimating.postValue(false)
            viewModel.zoneMarkers.add(it.addMarker(markerOptions))
            if (viewModel.defaultArea?.isVisible == true) {
                for (marker in viewModel.zoneMarkers) {
                    marker.isVisible = false
                }
            }
        }
    }

    fun setOnDisplayingPopUpCardListener(listener: OnDisplayingPopUpCard) {
        this.listener = listener
    }

    /**
     * Marks the rent active and removes every vehicle marker except the selected one from both the
     * list and the map.
     */
    fun handleStartRent() {
        viewModel.hasActiveRent.value = true
        // filter returns a copy, so showOrRemoveMarker can remove entries from vehicleMarkers while
        // this loop runs.
        val nonSelectedMarkers = vehicleMarkers.filter { it != selectedMarker }
        for (marker in nonSelectedMarkers) {
            showOrRemoveMarker(marker, false)
        }
    }

    /**
     * Does nothing before the map is ready. With the default area visible, the current bounds are
     * posted to updateDevices. Otherwise all zone markers are made visible again.
     */
    fun handleEndRent() {
        if (map != null) {
            viewModel.hasActiveRent.value = false
            if (viewModel.defaultArea?.isVisible == true) {
                val visibleRegion = map!!.projection.visibleRegion
                viewModel.updateDevices.postValue(visibleRegion.latLngBounds)
            } else {
                for (marker in viewModel.zoneMarkers) {
                    marker.isVisible = true
                }
            }
        }
    }

    /**
     * Draws only areas not in previousAreas, sorted by ascending weight. For example, areas [A, B,
     * C] with previous [B] draws A and C. DEFAULT areas become holes in one world polygon, and
     * drawPolygon then skips them.
     */
    fun showAreas(areas: ArrayList<Area>) {
        val diff = areas.subtract(viewModel.previousAreas)
        val sortedAreas = diff.sortedBy { it.weight }
        val defaultAreas = ArrayList<Area>()
        for (area in sortedAreas) {
            if (area.type == AreaType.DEFAULT) {
                defaultAreas.add(area)
            }
        }
        if (defaultAreas.isNotEmpty()) {
            drawPolygonForDefaultArea(defaultAreas)
        }
        for (area in sortedAreas) {
            drawPolygon(formPolygonOptions(area), area)
        }
    }

    /**
     * Starts one async image load per zone that has both coordinates, with the marker anchored at
     * its centre. The progress animation started here is stopped by markerSetUp.
     */
    fun setupZones(zones: ArrayList<Zone>) {
        for (zone in zones) {
            val latitude = zone.latitude
            val longitude = zone.longitude
            if (latitude != null && longitude != null) {
                val options =
                    MarkerOptions().position(LatLng(latitude, longitude)).anchor(0.5F, 0.5F)
                viewModel.progressBarIsAnimating.postValue(true)
                val density = App.res?.displayMetrics?.density
                if (density != null) {
                    ZoneMarkerAsyncTask(this, options, density).execute(zone.imageLink)
                }
            }
        }
    }

    /**
     * First removes every shown vehicle except the selected one. New markers are added only at
     * zoom 10 or above. At zoom 9.5 all unselected markers disappear and none return. Without a
     * map, the method returns after the removal step.
     */
    fun reloadVehicles(mapVehicles: ArrayList<MapVehicle>) {
        val shownVehicles = vehicleMarkers.map { it.tag as? MapVehicle }
        for (vehicle in shownVehicles) {
            val selected = selectedMarker?.tag as? MapVehicle
            if (selected != vehicle) {
                removeMarker(vehicle)
            }
        }
        val zoom = map?.cameraPosition?.zoom ?: return
        if (zoom >= REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS) {
            for (vehicle in mapVehicles) {
                val selected = selectedMarker?.tag as? MapVehicle
                if (selected != vehicle) {
                    createMarker(vehicle)
                }
            }
        }
    }

    /**
     * Selects the marker whose vehicle has this QR code. If none matches, the selection becomes
     * null and the vehicle card is hidden.
     */
    fun showRunningVehicle(qrCode: String) {
        val marker = vehicleMarkers.firstOrNull { it.tag is MapVehicle && (it.tag as MapVehicle).qrCode == qrCode }
        selectedMarker = marker
    }

    fun displayingParkingAreas(shouldShow: Boolean) {
        // Visibility and clickability change together, so hidden parking polygons cannot be
        // tapped.
        val parkingPolygons = viewModel.polygons.filter { (it.tag as? Area)?.type == AreaType.PARKING }
        for (polygon in parkingPolygons) {
            polygon.isVisible = shouldShow
            polygon.isClickable = shouldShow
        }
    }

    /**
     * Brings the cards back in line with the current selection. A selected marker's vehicle card is
     * shown again without animation, and a selected polygon's area card with its slide-in. With no
     * marker selected, a present vehicle card is hidden, and so is an area card with no polygon.
     */
    fun continueTransaction() {
        val markerToSelect = selectedMarker
        if (markerToSelect != null) {
            showVehicleCard(markerToSelect.tag as? MapVehicle, false)
            // Both cards are placed into popUpCard with replace, so an area card shown here takes
            // the place of the vehicle card shown just before.
            val area = selectedPolygon?.tag as? Area
            if (area != null) {
                showAreaCard(area)
            }
        } else {
            val vehicleCard = childFragmentManager.fragments.lastOrNull { it is VehicleCardFragment }
            if (vehicleCard != null) {
                hideVehicleCard()
            }
            val area = selectedPolygon?.tag as? Area
            val areaCard = childFragmentManager.fragments.lastOrNull { it is AreaCardFragment }
            if (area != null) {
                showAreaCard(area)
            } else if (areaCard != null) {
                hideAreaCardIfNeeded()
            }
        }
    }

    /*
     *  Private methods
     */

    private fun initOnCameraChangeListener() {
        map?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
            override fun onCameraMove() {
                val cameraPosition: CameraPosition? = map?.cameraPosition
                cameraPosition?.let {
                    val zoom = it.zoom
                    when {
                        // The first matching branch wins, so zoom 10.0 counts as medium, 10.01 as
                        // high and 7.9 as low.
                        zoom in REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA..REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS -> onMediumZoomLevelHandleMapElements(
                            zoom
                        )
                        zoom >= REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS -> onHighZoomLevelHandleMapElements()
                        else -> onLowZoomLevelHandleMapElements()
                    }
                }
            }
        })
    }

    /**
     * Centres instantly with moveCamera, then animates the zoom, so only the zoom change is
     * animated. A missing map or coordinate makes this a no-op. The default zoom is 19.
     */
    private fun zoomTo(latitude: Double?, longitude: Double?, scale: Float = VEHICLE_ZOOM_SCALE) {
        if (map != null && latitude != null && longitude != null) {
            map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
            map?.animateCamera(CameraUpdateFactory.zoomTo(scale))
        }
    }

    /**
     * Below zoom 8, the shaded default area is hidden and zone markers are shown.
     */
    private fun onLowZoomLevelHandleMapElements() {
        if (viewModel.defaultArea?.isVisible == true) {
            viewModel.defaultArea?.isVisible = false
        }
        if (!viewModel.zonesShown) {
            viewModel.setZonesVisibility(true)
        }
    }

    /**
     * From zoom 8 to 10, zones and the default area are shown and other areas are hidden. At zoom
     * 8.5 the fill is alpha0 and the area is not clickable. At 9.2 the fill is alpha10 and the
     * area is clickable.
     */
    private fun onMediumZoomLevelHandleMapElements(zoomLevel: Float) {
        if (context != null) {
            if (viewModel.defaultArea?.isVisible != true) {
                viewModel.defaultArea?.isVisible = true
            }
            if (!viewModel.zonesShown) {
                viewModel.setZonesVisibility(true)
            }
            if (viewModel.allAreasShown) {
                viewModel.setAreaVisibility(false)
            }
            viewModel.defaultArea?.isClickable = zoomLevel >= REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA_TO_CHANGE_COLOR
            viewModel.defaultArea?.fillColor = ContextCompat.getColor(
                context, if (zoomLevel < REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA_TO_CHANGE_COLOR)
                    R.color.black_pearl_alpha0 else R.color.black_pearl_alpha10
            )
        }
    }

    /**
     * Above zoom 10, area polygons replace the zone markers and the default area gets its darkest
     * fill.
     */
    private fun onHighZoomLevelHandleMapElements() {
        if (context != null) {
            if (!viewModel.allAreasShown) {
                viewModel.setAreaVisibility(true)
            }
            if (viewModel.zonesShown) {
                viewModel.setZonesVisibility(false)
            }
            viewModel.defaultArea?.fillColor = ContextCompat.getColor(context, R.color.black_pearl_alpha20)
        }
    }

    /**
     * Skips empty outlines, DEFAULT areas and areas without a type. The Area is stored as the tag
     * so clicks and the parking filter can read it back.
     */
    private fun drawPolygon(polygonOptions: PolygonOptions, area: Area) {
        map?.let {
            if (polygonOptions.points.isNotEmpty() && area.type != AreaType.DEFAULT) {
                val areaType = area.type
                    if (areaType != null) {
                    setupPolygon(polygonOptions, areaType)
                    val addedPolygon = it.addPolygon(polygonOptions)
                    addedPolygon.tag = area
                    viewModel.polygons.add(addedPolygon)
                }
            }
        }
    }

    /**
     * Sorts the area's own vertex list in place by traverseOrder. Vertices missing either
     * coordinate are dropped, and null vertices give empty options.
     */
    private fun formPolygonOptions(area: Area): PolygonOptions {
        val polygonOptions = PolygonOptions()
        val vertices = area.vertices
        if (vertices != null) {
            if (vertices.size > 1) {
                vertices.sortBy { it.traverseOrder }
            }
            for (vertex: Vertex in vertices) {
                val latitude = vertex.latitude
                val longitude = vertex.longitude
                if (latitude != null && longitude != null) {
                    polygonOptions.add(LatLng(latitude, longitude))
                }
            }
        }
        return polygonOptions
    }

    /**
     * Built only once. Once defaultArea exists, later default areas are ignored. The shaded region
     * is the world rectangle with each default area cut out as a hole. The caller ensures the list
     * is not empty, which first() needs.
     */
    private fun drawPolygonForDefaultArea(areas: List<Area>) {
        if (viewModel.defaultArea == null) {
            val map = this.map
            if (map != null) {
                val polygonOptions = PolygonOptions()
                polygonOptions.addAll(RectangleCoordinates.getCoordinatesForWorldPolygon())
                for (area in areas) {
                    val holeOptions = formPolygonOptions(area)
                    polygonOptions.addHole(holeOptions.points)
                }
                setupPolygon(polygonOptions, AreaType.DEFAULT)
                viewModel.defaultArea = map.addPolygon(polygonOptions)
                viewModel.defaultArea?.tag = areas.first()
                viewModel.defaultArea?.let {
                    viewModel.polygons.add(it)
                }
            }
        }
    }

    /**
     * Nothing is applied without a context or a camera position. Areas count as visible only
     * strictly above zoom 10, so at exactly 10 new polygons are not shown even though the move
     * handler treats 10 as medium.
     */
    private fun setupPolygon(polygonOptions: PolygonOptions, areaType: AreaType) {
        if (context != null) {
            map?.cameraPosition?.let {
                val isAreaVisible: Boolean = it.zoom > REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS
                when (areaType) {
                    AreaType.PARKING -> {
                        polygonOptions.configure(
                            context,
                            R.color.bluish,
                            R.color.transparentBluish,
                            viewModel.hasActiveRent.value == true && isAreaVisible
                        )
                    }
                    AreaType.RESTRICTED -> {
                        polygonOptions.configure(
                            context,
                            R.color.dullYellow,
                            R.color.transparentDullYellow,
                            isAreaVisible
                        )
                    }
                    AreaType.FORBIDDEN -> {
                        polygonOptions.configure(
                            context,
                            R.color.warmPink,
                            R.color.transparentWarmPink,
                            isAreaVisible
                        )
                    }
                    AreaType.DEFAULT -> {
                        polygonOptions.configure(
                            context,
                            R.color.black_pearl,
                            when {
                                it.zoom > REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS -> R.color.black_pearl_alpha20
                                it.zoom >= REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA_TO_CHANGE_COLOR -> R.color.black_pearl_alpha10
                                else -> R.color.black_pearl_alpha0
                            },
                            true
                        )
                        // Uses the same zoom 9 threshold as onMediumZoomLevelHandleMapElements, so
                        // a newly drawn default area matches the handler's clickability.
                        polygonOptions.clickable(it.zoom >= REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA_TO_CHANGE_COLOR)
                    }
                }
                val scale: Float = App.res?.displayMetrics?.density ?: 1.0F
                polygonOptions.strokeWidth(POLYGON_STROKE_WIDTH * scale)
            }
        }
    }

    /**
     * Creates a new VehicleCardFragment on each call and fills it with an empty MapVehicle when
     * none is given.
     */
    private fun showVehicleCard(mapVehicle: MapVehicle?, animate: Boolean = false) {
        if (shouldPerformTransaction) {
            val transaction = childFragmentManager.beginTransaction()
            if (animate) {
                transaction.setCustomAnimations(
                    R.animator.vehicelcard_enter_from_bottom,
                    R.animator.vehiclecard_exit_to_bottom,
                    R.animator.vehicelcard_enter_from_bottom,
                    R.animator.vehiclecard_exit_to_bottom
                )
            }
            // commitNow attaches the fragment synchronously, which is why fragments.last() on the
            // next line returns the card just added.
            transaction.replace(R.id.popUpCard, VehicleCardFragment()).commitNow()
            (childFragmentManager.fragments.last() as VehicleCardFragment).configureVehicleCard(
                mapVehicle ?: MapVehicle()
            )
            isVehicleCardUp = true
            listener?.onShowPopUpCard()
        }
    }

    /**
     * Hides the first vehicle card rather than removing it, with an exit animation only. The flag
     * reset and listener call happen even when no card exists or transactions are suspended.
     */
    private fun hideVehicleCard() {
        if (shouldPerformTransaction) {
            val vehicleCard = childFragmentManager.fragments.firstOrNull { it is VehicleCardFragment }
            vehicleCard?.let {
                childFragmentManager.beginTransaction().setCustomAnimations(
                    0,
                    R.animator.exit_to_bottom,
                    0,
                    R.animator.exit_to_bottom
                ).hide(it).commitNow()
            }
        }
        isVehicleCardUp = false
        listener?.onHidePopUpCard()
    }

    private fun createMarker(mapVehicle: MapVehicle?) {
        map?.let {
            // If a vehicle sits at the selected marker's position, only that marker's tag is
            // refreshed. This also returns when no marker is selected and the vehicle has no
            // position, since both sides are null.
            if (selectedMarker?.position == mapVehicle?.position ) {
                // Keep the selected marker and only refresh its vehicle data
                selectedMarker?.tag = mapVehicle
                return
            } else if (mapVehicle?.position != null) {
                // Added fully transparent, then made opaque by showOrRemoveMarker before it is
                // stored.
                val marker = it.addMarker(
                    MarkerOptions()
                        .alpha(0.0F)
                        .position(mapVehicle.position!!)
                        .title(null)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.scooter_marker))
                )
                marker.tag = mapVehicle
                marker.setAnchor(0.5F, 0.5F)
                showOrRemoveMarker(marker, true)
                vehicleMarkers.add(marker)
            }
        }
    }

    private fun removeMarker(mapVehicle: MapVehicle?) {
        // Matches by tag equality, so only the first marker for that vehicle is removed.
        val marker = vehicleMarkers.firstOrNull { it.tag as? MapVehicle == mapVehicle }
        marker?.let { showOrRemoveMarker(it, false) }
    }

    /**
     * Entrance only makes the marker opaque. Removal clears the selection first, which hides the
     * card, then drops the marker from the list and the map.
     */
    private fun showOrRemoveMarker(marker: Marker, forEntrance: Boolean = true) {
        if (forEntrance) {
            marker.alpha = 1.0f
        } else {
            if (marker == selectedMarker) {
                selectedMarker = null
            }
            vehicleMarkers.remove(marker)
            marker.remove()
        }
    }

    private fun deselectVehicleMarkerIfNeeded() {
        // A selection whose card is still loading survives map and polygon taps.
        if (selectedMarker != null && !viewModel.isCardLoading) {
            selectedMarker = null
        }
    }

    /**
     * The listener is notified even when the transaction is skipped.
     */
    private fun showAreaCard(area: Area) {
        if (shouldPerformTransaction) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.animator.vehicelcard_enter_from_bottom,
                    R.animator.vehiclecard_exit_to_bottom,
                    R.animator.vehicelcard_enter_from_bottom,
                    R.animator.vehiclecard_exit_to_bottom
                )
                .replace(R.id.popUpCard, AreaCardFragment.newInstance(area))
                .commitNow()
        }
        listener?.onShowPopUpCard()
    }

    private fun hideAreaCardIfNeeded() {
        // Ignores shouldPerformTransaction. The listener is notified only when an area card was
        // found and hidden.
        val areaCardFragment = childFragmentManager.fragments.firstOrNull { it is AreaCardFragment }
        if (areaCardFragment != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    0,
                    R.animator.exit_to_bottom,
                    0,
                    R.animator.exit_to_bottom
                )
                .hide(areaCardFragment)
                .commitNow()
            listener?.onHidePopUpCard()
        }
    }

    /*
     *  Interfaces
     */

    interface OnDisplayingPopUpCard {
        /**
         * Called after a vehicle or area card is shown, and onHidePopUpCard after a card is
         * hidden. The show call can come even when no transaction was performed.
         */
        fun onShowPopUpCard()
        fun onHidePopUpCard()
    }

    /*
     *   Companion
     */

    companion object {
        /**
         * Base stroke widths, multiplied by display density wherever they are applied.
         */
        private const val POLYGON_STROKE_WIDTH = 2.5F
        private const val POLYGON_SELECTED_STROKE_WIDTH = 4.0F

        /**
         * Zoom bands: below 8 shows zones only, 8 to 10 adds the shaded default area (tinted and
         * clickable from 9), and above 10 shows all areas and hides zones.
         */
        const val REQUIRED_ZOOM_LEVEL_FOR_ALL_AREAS = 10.0F
        const val REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA = 8.0F
        const val REQUIRED_ZOOM_LEVEL_FOR_DEFAULT_AREA_TO_CHANGE_COLOR = 9.0F
        /**
         * Target zoom levels used by zoomTo for a vehicle, a zone tap and the user's location.
         */
        private const val VEHICLE_ZOOM_SCALE = 19.0F
        private const val ZONE_TAP_ZOOM_SCALE = 13.0F
        private const val USER_LOCATION_ZOOM_SCALE = 16.0F
    }

}
