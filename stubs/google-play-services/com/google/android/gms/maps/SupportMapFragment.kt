// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (Play services can't run here).
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A fragment holding one stand-in [GoogleMap] behind a plain empty view. [getMapAsync] callbacks run
 * on the main looper once the view exists, the map being the same each time.
 */
open class SupportMapFragment : Fragment() {

    private val map by lazy { GoogleMap() }
    private val pendingCallbacks = ArrayList<OnMapReadyCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var deliveryPosted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        postDelivery()
    }

    /** A null callback is ignored. */
    fun getMapAsync(callback: OnMapReadyCallback?) {
        callback ?: return
        pendingCallbacks.add(callback)
        if (view != null) {
            postDelivery()
        }
    }

    private fun postDelivery() {
        if (deliveryPosted || pendingCallbacks.isEmpty()) return
        deliveryPosted = true
        mainHandler.post {
            deliveryPosted = false
            // Callbacks wait for a view; a later onViewCreated posts them again.
            if (view != null) {
                val callbacks = pendingCallbacks.toList()
                pendingCallbacks.clear()
                callbacks.forEach { it.onMapReady(map) }
                map.settle()
            }
        }
    }
}
