/*
 * Checks location permissions and GPS-provider state, and shows alert prompts asking the user to
 * grant permission or switch location on. FLALocationManager and FLACountryManager call the check
 * methods before reading a location.
 */
package com.valrimex.app.utils.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.valrimex.app.R
import com.valrimex.app.alertprompt.AlertButton
import com.valrimex.app.alertprompt.AlertPrompt

object LocationAvailabilityHelper {

    /**
     * Fragment tags under which the two prompts are shown, so they can be found in the
     * FragmentManager.
     */
    const val LOCATION_PERMISSION_ALERT_TAG = "LOCATION_PERMISSION_TAG"
    const val LOCATION_SERVICES_ALERT_TAG = "LOCATION_SERVICES_ALERT_TAG"

    fun isLocationPermissionEnabled(context: Context): Boolean {
        // Both fine and coarse permissions must be granted; coarse permission alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun areLocationServicesEnabled(context: Context): Boolean {
        // Only the GPS provider is checked, so a device using network location alone counts as
        // disabled. Any exception from the lookup is also reported as disabled.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            false
        }
    }

    fun areAllLocationServicesAvailable(context: Context) = isLocationPermissionEnabled(context) && areLocationServicesEnabled(context)

    fun showLocationPermissionAlert(resources: Resources, fragmentManager: FragmentManager?) {
        AlertPrompt().apply {
            title = resources.getString(R.string.error)
            message = resources.getString(R.string.location_permission)
            // With a null fragment manager the prompt is built but never shown.
            fragmentManager?.let { show(it, LOCATION_PERMISSION_ALERT_TAG) }
        }
    }

    fun showLocationServicesAlert(resources: Resources, fragmentManager: FragmentManager?, context: Context) {
        AlertPrompt().apply {
            title = resources.getString(R.string.error)
            message = resources.getString(R.string.enable_location)
            // The OK button opens the system location settings screen through the given context.
            positiveButton = AlertButton(resources.getString(R.string.dialog_button_ok), false) {
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            fragmentManager?.let { show(it, LOCATION_SERVICES_ALERT_TAG) }
        }
    }
}
