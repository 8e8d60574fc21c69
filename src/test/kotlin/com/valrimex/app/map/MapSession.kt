/*
 * Drives the app in Robolectric for the map tests. signIn stores a BackendStandIn user's tokens in
 * UserPreferencesManager after one throwaway start-up, and it sets the location permission and a
 * GPS fix, so launch must come after it. Each launched controller is kept until finish closes it.
 * The other helpers read the GoogleMap and the MapFragment's children through
 * TestSupport.idleUntil, and swipe drags a card's SeekBar with synthetic touches.
 */
package com.valrimex.app.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.SeekBar
import android.widget.TextView
import backend.BackendStandIn
import backend.Session
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.map.MapVehicle
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.prefs.UserPreferencesManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A registered user on the map: first launch, the user stored as sign-in stores one, launch again. */
object MapSession {
    val launched = ArrayList<ActivityController<MainActivity>>()

    fun signIn(termsAccepted: Boolean = true, grantLocation: Boolean = true, at: Pair<Double, Double> = 52.5139 to 13.3926): Session {
        TestSupport.backend()
        // This start-up is closed at once and never kept in launched; the user is stored only
        // after it has run.
        TestSupport.launch().pause().stop().destroy()
        val app = RuntimeEnvironment.getApplication()
        // Without this grant, answerPermissions later reports both location permissions as denied.
        if (grantLocation) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = at.first; longitude = at.second; time = System.currentTimeMillis() })
        return storeUser("+4915112345678", termsAccepted)
    }

    fun storeUser(phone: String, termsAccepted: Boolean = true, paymentOnServer: Boolean = true): Session =
        BackendStandIn.registerUser(phone, paymentOnServer, termsAccepted).also {
            UserPreferencesManager.saveUser(User(id = it.userId, phoneMobile = phone, paymentProviderRegistered = true,
                accessToken = it.accessToken, refreshToken = it.refreshToken))
        }

    /** Closes what the test launched and lets its calls end, so none reaches the next test's backend with stale tokens. */
    fun finish() {
        // RentTest calls finish twice. The clear below leaves the second call nothing to close,
        // and activities that are already destroyed are skipped.
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        launched.clear()
        TestSupport.idleUntil(500) { false }
    }

    /** Launches the app and answers the map's location request as the permissions stand. */
    fun launch(): MainActivity {
        // The controller is kept before any waiting, so finish still closes it if a later step
        // fails.
        val activity = TestSupport.launch().also { launched.add(it) }.get()
        mapFragment(activity)
        answerPermissions(activity)
        return activity
    }

    fun answerPermissions(activity: MainActivity) {
        // Robolectric shows no dialog, so the last request is answered with each permission's
        // grant state from checkSelfPermission.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray())
    }

    fun mapFragment(activity: MainActivity) = TestSupport.awaitFragment<MapFragment>(activity)

    /**
     * getMapAsync may call back later, so the looper is driven until the callback has set map.
     */
    fun map(activity: MainActivity): GoogleMap {
        var map: GoogleMap? = null
        (mapFragment(activity).childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback { override fun onMapReady(googleMap: GoogleMap) { map = googleMap } })
        TestSupport.idleUntil { map != null }
        return map!!
    }

    fun vehicles(map: GoogleMap) = map.markers.filter { it.tag is MapVehicle }

    /** Taps the one vehicle in view and returns its card. */
    fun tapVehicle(activity: MainActivity, qrCode: String): VehicleCardFragment {
        val map = map(activity)
        TestSupport.idleUntil { vehicles(map).isNotEmpty() }
        // single() fails unless exactly one vehicle marker is shown; qrCode is used only to check
        // the card that opens.
        map.clickMarker(vehicles(map).single())
        return card(activity, qrCode)
    }

    /** The vehicle card once it shows [qrCode]'s vehicle. */
    fun card(activity: MainActivity, qrCode: String): VehicleCardFragment {
        var card: VehicleCardFragment? = null
        TestSupport.idleUntil {
            card = mapFragment(activity).childFragmentManager.fragments.lastOrNull { it is VehicleCardFragment && it.isVisible } as VehicleCardFragment?
            card?.view?.findViewById<TextView>(R.id.vehicleName)?.text?.contains(BackendStandIn.device(qrCode)!!.name!!) == true
        }
        return card ?: throw AssertionError("no card for $qrCode")
    }

    /** Drags the card's swipe bar from its thumb to the end, as a finger does. */
    fun swipe(card: VehicleCardFragment) {
        val bar = card.requireView().findViewById<SeekBar>(R.id.seekBar)
        // Each check advances the main looper by 50 ms, because the touch positions below need the
        // bar's laid-out width.
        TestSupport.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); bar.width > 0 }
        val (x, y, t) = Triple(bar.paddingLeft + 1f, bar.height / 2f, SystemClock.uptimeMillis())
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Twenty moves 10 ms apart, each a twentieth of the width further on: with a 400 px bar, x
        // steps by 20 px.
        for (i in 1..20) bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * bar.width / 20f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, bar.width.toFloat(), y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
