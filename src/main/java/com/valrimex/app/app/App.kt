/*
 * Sets up process-wide services when the application starts. onCreate first stores the Resources
 * in a companion field. It then configures the logger, the analytics providers and Braze lifecycle
 * callbacks, Crashlytics through Fabric, the user preferences store, a process lifecycle observer
 * and the location helpers. The app-start event is tracked last, after the analytics provider it
 * goes through has been added.
 */
package com.valrimex.app.app

import android.content.res.Resources
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.appboy.AppboyLifecycleCallbackListener
import com.crashlytics.android.Crashlytics
import com.valrimex.app.analytics.AnalyticsHelper
import com.valrimex.app.analytics.providers.SegmentAnalyticsProvider
import com.valrimex.app.analytics.trackingEvents.applicationRelated.TrackingAppStartEvent
import com.valrimex.app.utils.deviceHelper.DeviceHelper
import com.valrimex.app.utils.location.FLACountryManager
import com.valrimex.app.utils.location.FLALocationManager
import com.valrimex.app.utils.logging.FLALogger
import com.valrimex.app.utils.logging.commons.FLALogLevel
import com.valrimex.app.utils.logging.loggers.FLACrashlyticsLogger
import com.valrimex.app.utils.logging.loggers.FLADefaultLogger
import com.valrimex.app.utils.prefs.SharedPreferencesManager
import com.valrimex.app.utils.prefs.UserPreferencesManager
import io.fabric.sdk.android.Fabric
import java.lang.ref.WeakReference

/**
 * Top-level handle on FLALogger, so code in this package can write log.*; setUpLogger configures
 * it.
 */
val log = FLALogger

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // App.res stays null until this line runs, so anything reading it before onCreate sees
        // null.
        res = resources

        setUpLogger()
        setUpAnalytics()
        setUpFabric()
        setUpUserPreferencesManager()
        setUpObservers()
        setUpLocationUtils()
        sendAppStartEvent()
    }

    private fun setUpAnalytics() {
        AnalyticsHelper.addProvider(SegmentAnalyticsProvider(applicationContext))
        setUpBraze()
    }

    private fun setUpLogger() {
        log.setLogLevel(FLALogLevel.ERROR)
        log.addProvider(FLADefaultLogger())
        log.addProvider(FLACrashlyticsLogger())
    }

    private fun setUpFabric() {
        Fabric.with(Fabric.Builder(this)
                .kits(Crashlytics())
                .appIdentifier("com.valrimex.consumer.wien").build()
        )
    }

    private fun setUpUserPreferencesManager() {
        // init must come before migrateToEncryptedDataIfNeeded, which runs on the manager that
        // init has just set up; the context is held only through a WeakReference.
        UserPreferencesManager.init(SharedPreferencesManager(WeakReference(applicationContext)))
        UserPreferencesManager.migrateToEncryptedDataIfNeeded()
    }

    /**
     * setUpAnalytics calls this with no arguments, so both flags stay true and Braze handles
     * sessions and in-app message registration through activity lifecycle callbacks.
     */
    private fun setUpBraze(sessionHandlingEnabled: Boolean = true, inAppMessagingRegistrationEnabled: Boolean = true) {
        registerActivityLifecycleCallbacks(
            AppboyLifecycleCallbackListener(sessionHandlingEnabled, inAppMessagingRegistrationEnabled)
        )
    }

    private fun setUpObservers() {
        val lifecycleObserver = ApplicationObserver()
        // Observes the lifecycle of the whole process rather than one activity, so
        // ApplicationObserver sees the app as a whole start and stop.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    private fun setUpLocationUtils() {
        FLALocationManager.init(applicationContext)
        FLACountryManager.init(applicationContext)
    }

    private fun sendAppStartEvent() {
        val deviceUUID = DeviceHelper.deviceUUID()
        // Runs after setUpAnalytics, so the Segment provider is already registered when this event
        // is tracked.
        val launchAppEvent = TrackingAppStartEvent(deviceUUID)
        AnalyticsHelper.track(launchAppEvent)
    }

    companion object {
        /**
         * Holds the application's Resources once onCreate runs; it is nullable because it has no
         * value before then.
         */
        var res: Resources? = null
    }
}
