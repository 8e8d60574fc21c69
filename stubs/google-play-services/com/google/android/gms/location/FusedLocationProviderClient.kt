// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient (Play services can't run here).
// Hands on to Android's LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The newest last known fix among the device's providers, or null when none has one. Without
     * the location permission the task fails with the SecurityException.
     */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() = try {
            val newest = locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            Task.forResult(newest)
        } catch (e: SecurityException) {
            Task.forException(e)
        }
}
