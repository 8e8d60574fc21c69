package com.valrimex.app.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.valrimex.app.R
import com.valrimex.app.TestSupport.idleUntil
import com.valrimex.app.fragments.areacard.AreaCardFragment
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.model.areas.Area
import com.valrimex.app.utils.location.LocationAvailabilityHelper.LOCATION_PERMISSION_ALERT_TAG
import com.valrimex.app.utils.location.LocationAvailabilityHelper.LOCATION_SERVICES_ALERT_TAG
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MapTest {

    @After
    fun finish() = MapSession.finish()

    /** At Museum Island the map shows the vehicle and areas there, zones with their icons; a tapped area opens its card. */
    @Test
    fun mapShowsWhatLiesInView() {
        MapSession.signIn(at = 52.5169 to 13.4019)
        val activity = MapSession.launch()
        val map = MapSession.map(activity)
        assertTrue(idleUntil { MapSession.vehicles(map).isNotEmpty() && map.polygons.size >= 2 && map.markers.size >= 3 })
        assertEquals(listOf("109012"), MapSession.vehicles(map).map { (it.tag as MapVehicle).qrCode })
        assertEquals(setOf(1, 3), map.polygons.map { (it.tag as Area).id }.toSet())
        val iconSize = Math.round(50 * activity.resources.displayMetrics.density)
        assertEquals(listOf(iconSize, iconSize), map.markers.filter { it.tag == null }.map { it.icon?.bitmap?.width })

        map.clickPolygon(map.polygons.first { (it.tag as Area).id == 3 })
        assertTrue(idleUntil { MapSession.mapFragment(activity).childFragmentManager.fragments.any { it is AreaCardFragment &&
                it.view?.findViewById<TextView>(R.id.titleAreaCard)?.text == "Forbidden area" } })
        // The card stays while the app goes to the background and comes back.
        MapSession.launched.last().pause().resume()
        idleUntil(500) { false }
        assertTrue(MapSession.mapFragment(activity).childFragmentManager.fragments.any { it is AreaCardFragment && !it.isHidden })
    }

    /** A refused location permission brings its alert; with the permission but location services off, theirs. */
    @Test
    fun locationAlerts() {
        MapSession.signIn(grantLocation = false)
        val denied = MapSession.launch()
        assertTrue(idleUntil { denied.supportFragmentManager.findFragmentByTag(LOCATION_PERMISSION_ALERT_TAG) != null })

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val off = MapSession.launch()
        assertTrue(idleUntil { off.supportFragmentManager.findFragmentByTag(LOCATION_SERVICES_ALERT_TAG) != null })
    }

    /** Areas are fetched again only once the view has moved more than 30 km from where they were fetched. */
    @Test
    fun areasRefetchedAfterPanOver30km() {
        MapSession.signIn()
        val map = MapSession.map(MapSession.launch())
        assertTrue(idleUntil { map.polygons.size == 2 && MapSession.vehicles(map).size == 1 })
        idleUntil(1_500) { false }   // the start's other requests for this view land first
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(52.5139 + 0.2608, 13.3926)))   // 29 km north
        assertTrue(idleUntil { MapSession.vehicles(map).isEmpty() })
        idleUntil(1_500) { false }
        assertEquals(2, map.polygons.size)
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(52.5139 + 0.2788, 13.3926)))   // 31 km north
        assertTrue(idleUntil { map.polygons.isEmpty() })
    }
}
