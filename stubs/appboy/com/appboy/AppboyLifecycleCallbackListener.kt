/* Stand-in for com.appboy.AppboyLifecycleCallbackListener of the Braze (Appboy) SDK (not served;
 * Braze's marketing service can't be reached): follows the activities' lifecycle as the listener
 * does, opening a session when an activity starts and closing it when it stops, and registering
 * the resumed activity for in-app messages, each only where enabled. Nothing is sent anywhere. */
package com.appboy

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

class AppboyLifecycleCallbackListener(
    private val sessionHandlingEnabled: Boolean = true,
    private val inAppMessagingRegistrationEnabled: Boolean = true
) : Application.ActivityLifecycleCallbacks {

    /** Activities started and not yet stopped; a session is open while this is above zero. */
    var openSessionCount = 0
        private set

    /** The activity registered for in-app messages, null while none is resumed. */
    var inAppMessageActivity: Activity? = null
        private set

    override fun onActivityStarted(activity: Activity) {
        if (sessionHandlingEnabled) {
            if (openSessionCount++ == 0) Log.d(TAG, "Session opened by ${activity.javaClass.simpleName}")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (sessionHandlingEnabled && openSessionCount > 0) {
            if (--openSessionCount == 0) Log.d(TAG, "Session closed by ${activity.javaClass.simpleName}")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (inAppMessagingRegistrationEnabled) inAppMessageActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (inAppMessagingRegistrationEnabled && inAppMessageActivity === activity) inAppMessageActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private companion object {
        const val TAG = "AppboyLifecycle"
    }
}
