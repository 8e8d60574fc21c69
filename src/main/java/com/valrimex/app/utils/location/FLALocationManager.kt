/*
 * Fetches the device's last known location through a fused location client. The app context is
 * held by a weak reference and the client by a soft reference. Callers run init first, then
 * initFusedLocationClient. If either reference is missing or has been cleared, getLocation
 * silently does nothing. A successful fix is stored in lastKnownLocation, which FLACountryManager
 * reads for geocoding.
 */
package com.valrimex.app.utils.location

import android.content.Context
import android.os.Handler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

object FLALocationManager {

    var lastKnownLocation: LatLng? = null

    private const val LOCATION_REQUEST_TIMEOUT = 3000L

    private var context: WeakReference<Context>? = null
    private var fusedLocationClient: SoftReference<FusedLocationProviderClient>? = null

    fun init(appContext: Context) {
        context = WeakReference(appContext)
    }

    fun initFusedLocationClient() {
        context?.get()?.let {
            fusedLocationClient = SoftReference(FusedLocationProviderClient(it))
        }
    }

    fun getLocation(shouldWaitForLocation: Boolean = true, onSuccess: (Double, Double) -> Unit) {
        context?.get()?.let {
            if (LocationAvailabilityHelper.isLocationPermissionEnabled(it) && LocationAvailabilityHelper.areLocationServicesEnabled(it)) {
                fusedLocationClient?.get()?.lastLocation?.addOnSuccessListener { location ->
                    when {
                        location != null -> {

                            lastKnownLocation = LatLng(location.latitude, location.longitude)
                            onSuccess(location.latitude, location.longitude)
                        }
                        // When no location is cached, the request is retried once after three
                        // seconds; the retry passes false, so it cannot schedule another.
                        shouldWaitForLocation -> Handler().postDelayed({
                            getLocation(false, onSuccess)
                        }, LOCATION_REQUEST_TIMEOUT)
                    }
                }
            }
        }
    }

}
