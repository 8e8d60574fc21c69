package com.valrimex.app.account

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.google.gson.Gson
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.profile.ProfileFragment
import com.valrimex.app.fragments.settings.SettingsMenuFragment
import com.valrimex.app.fragments.vehiclecard.VehicleCardFragment
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.map.MapSession
import com.valrimex.app.model.user.User
import com.valrimex.app.utils.prefs.UserPreferencesManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A signed-in user at the map, reached through the app's own start, and what the user does on screen. */
object SignedIn {

    lateinit var controller: ActivityController<MainActivity>

    /**
     * Registers a user at the backend stand-in, starts the app once (App.onCreate sets up the stored
     * preferences), saves the user as the sign-in code saves the sign-up answer, and starts again.
     */
    fun atMap(firstName: String? = null, finishedRents: Int = 0): MainActivity {
        val session = BackendStandIn.registerUser("+436641234567", paymentProviderRegistered = true, termsAccepted = true)
        BackendStandIn.user(session.userId)!!.firstName = firstName
        BackendStandIn.addFinishedRents(session.userId, finishedRents)
        TestSupport.launch().pause().stop().destroy()
        val answer = Gson().toJson(BackendStandIn.userJson(BackendStandIn.user(session.userId)!!, session))
        UserPreferencesManager.saveUser(Gson().fromJson(answer, User::class.java))
        controller = TestSupport.launch()
        return controller.get().also { TestSupport.awaitFragment<MapFragment>(it) }
    }

    /** The user allows location in the map's permission request, with a fix in Berlin's centre. */
    fun allowLocation(activity: MainActivity) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5169; longitude = 13.4019; time = System.currentTimeMillis()
        })
        MapSession.answerPermissions(activity)
    }

    /** A vehicle's card: a tap on the map's first vehicle marker, once the map shows vehicles. */
    fun openVehicleCard(activity: MainActivity): VehicleCardFragment {
        val map = MapSession.map(activity)
        TestSupport.idleUntil { MapSession.vehicles(map).isNotEmpty() }
        map.clickMarker(MapSession.vehicles(map).first())
        return await(activity, VehicleCardFragment::class.java)
    }

    fun openProfile(activity: MainActivity): ProfileFragment {
        activity.findViewById<ImageButton>(R.id.goToProfileButton).performClick()
        return await(activity, ProfileFragment::class.java)
    }

    /** The settings sheet from the profile, and its entry at [row]. */
    fun chooseSetting(activity: MainActivity, profile: ProfileFragment, row: Int) {
        profile.requireView().findViewById<ImageButton>(R.id.settingsButton).performClick()
        val list = await(activity, SettingsMenuFragment::class.java).requireView().findViewById<RecyclerView>(R.id.listView)
        TestSupport.idleUntil { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** The resumed fragment of type [type] anywhere in the activity's fragment tree, waiting for it. */
    fun <T : Fragment> await(activity: MainActivity, type: Class<T>): T {
        var found: T? = null
        TestSupport.idleUntil { found = find(activity.supportFragmentManager, type); found != null }
        return found ?: throw AssertionError("no ${type.simpleName}")
    }

    fun <T : Fragment> find(manager: FragmentManager, type: Class<T>): T? =
        Accounts.shown(manager).firstOrNull { type.isInstance(it) && it.isResumed }?.let { type.cast(it) }
}
