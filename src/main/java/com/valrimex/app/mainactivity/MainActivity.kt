/*
 * Hosts the navigation container and decides which flow is shown. MainActivityCoordinator picks
 * the starting flow from stored login state. Observers on GlobalSignals and on the view model
 * react to authentication changes, logouts, beta-status messages and fetched user info.
 * setUpObservers runs before initViewModel, but its lambdas read the lateinit viewModel only when
 * they fire, so they rely on initViewModel having run by then.
 */
package com.valrimex.app.mainactivity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.valrimex.app.R
import com.valrimex.app.coordinators.navigator.Navigator
import com.valrimex.app.data.BetaStatusRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.backActionHandledByFragment
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.utils.WindowUtils
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.utils.prefs.UserPreferencesManager

class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainActivityViewModel
    private var mainActivityCoordinator: MainActivityCoordinator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navigator = Navigator(R.id.nav_host_fragment, supportFragmentManager)
        // The same start call is repeated on logout, which picks the flow again from the stored
        // state.
        mainActivityCoordinator = MainActivityCoordinator(navigator).apply {
            this.start(null)
        }

        setupStatusBar()
        setUpObservers()

        initViewModel()
        bindFromViewModel()
    }

    override fun onBackPressed() {
        // When a fragment consumes the back press, the default pop or finish is skipped.
        if (supportFragmentManager.backActionHandledByFragment()) {
            return
        }
        super.onBackPressed()
    }

    // Initialize view model
    private fun initViewModel() {

        // The factory lambda runs only when no view model is already stored for this activity, so
        // the repositories are built once per retained instance.
        viewModel = ViewModelProviders.of(
            this,
            viewModelFactory {
                val application = this.application
                val betaStatusRepository = BetaStatusRepository()
                val userRepository = UserRepository()
                MainActivityViewModel(application, betaStatusRepository, userRepository)
            }
        ).get(MainActivityViewModel::class.java)
    }

    // Bind from view model
    private fun bindFromViewModel() {

        viewModel.betaStatusOffMessage.nonNull().observe(this) {
            mainActivityCoordinator?.showBetaStatusFragment(it)
        }

        viewModel.loggedOut.nonNull().observe(this){
            mainActivityCoordinator?.start(null)
        }

        // Fetched user info is saved before it identifies the analytics user, so later
        // UserPreferencesManager.getUser calls return it.
        viewModel.userInfo.nonNull().observe(this) {
            UserPreferencesManager.saveUser(it)
            viewModel.initAnalyticsUser(it)
        }
    }

    private fun setupStatusBar() =
        WindowUtils.customizeNotificationBar(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

    private fun setUpObservers() {
        GlobalSignals.instance.authenticationChange.nonNull().observe(this) {
            viewModel.authenticationChange.postValue(it)
        }

        GlobalSignals.instance.loggedIn.nonNull().observe(this){
            // A user without a uuid is not sent to analytics; instead its id is posted so that the
            // full record can be requested.
            if (it.uuid != null) {
                viewModel.initAnalyticsUser(it)
            } else {
                viewModel.updateDataForUserWithId.postValue(it.id)
            }
        }
    }
}
