package com.valrimex.app.account

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import backend.Session
import com.valrimex.app.R
import com.valrimex.app.TestSupport
import com.valrimex.app.fragments.map.MapFragment
import com.valrimex.app.fragments.profile.ProfileFragment
import com.valrimex.app.fragments.settings.SettingsMenuFragment
import com.valrimex.app.fragments.settings.SettingsMenuItem
import com.valrimex.app.fragments.settings.title
import com.valrimex.app.mainactivity.MainActivity
import com.valrimex.app.model.user.User
import com.valrimex.app.sharedviewmodels.ProfileSharedViewModel
import com.valrimex.app.utils.prefs.UserPreferencesManager
import org.robolectric.android.controller.ActivityController

/** A signed-in user for the account screens' tests, and the way to their screens. */
object Accounts {

    /**
     * A first start (creates App; nothing stored), a stand-in user stored as sign-in stores it
     * (UserPreferencesManager.saveUser), then a restart, which routes by what is stored.
     */
    fun signedIn(phone: String, paymentRegistered: Boolean): Pair<Session, ActivityController<MainActivity>> {
        TestSupport.launch().pause().stop().destroy()
        val s = BackendStandIn.registerUser(phone, paymentRegistered, termsAccepted = true)
        UserPreferencesManager.saveUser(User(id = s.userId, phoneMobile = phone, phoneMobileVerified = true,
            paymentProviderRegistered = paymentRegistered, accessToken = s.accessToken, refreshToken = s.refreshToken))
        return s to TestSupport.launch()
    }

    fun restart(controller: ActivityController<MainActivity>): ActivityController<MainActivity> {
        controller.pause().stop().destroy()
        return TestSupport.launch()
    }

    /** Runs the main looper until [done] holds; fails if it doesn't within 10 s. */
    fun until(done: () -> Boolean) {
        if (!TestSupport.idleUntil(done = done)) throw AssertionError("timed out")
    }

    /** Every fragment shown, child fragments included. */
    fun shown(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + shown(it.childFragmentManager) }

    /** The resumed fragment of type [T] anywhere in the activity, waiting for it. */
    inline fun <reified T : Fragment> await(activity: MainActivity): T {
        var found: T? = null
        TestSupport.idleUntil { found = shown(activity.supportFragmentManager).lastOrNull { it is T && it.isResumed } as T?; found != null }
        return found ?: throw AssertionError("no ${T::class.java.simpleName}")
    }

    /** (Map ->) profile -> settings -> [item], as a user taps them. */
    fun openSetting(activity: MainActivity, item: SettingsMenuItem) {
        if (shown(activity.supportFragmentManager).none { it is ProfileFragment && it.isResumed }) {
            await<MapFragment>(activity).requireView().findViewById<View>(R.id.goToProfileButton).performClick()
        }
        // As a user would, wait until the profile shows the user, which the settings screens start from.
        val profile = await<ProfileFragment>(activity)
        until { ViewModelProvider(activity).get(ProfileSharedViewModel::class.java).userInfo.value != null }
        profile.requireView().findViewById<View>(R.id.settingsButton).performClick()
        val list = await<SettingsMenuFragment>(activity).requireView().findViewById<RecyclerView>(R.id.listView)
        var row: View? = null
        until { row = (0 until list.childCount).map { list.getChildAt(it) }
            .find { it.findViewById<TextView>(R.id.option_title).text.toString() == item.title(list.resources) }; row != null }
        row!!.performClick()
    }
}
