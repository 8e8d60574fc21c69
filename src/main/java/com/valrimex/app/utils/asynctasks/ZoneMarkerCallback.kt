package com.valrimex.app.utils.asynctasks

import com.google.android.gms.maps.model.MarkerOptions

/**
 * Called only after the icon downloads and decodes; never on failure.
 */
interface ZoneMarkerCallback {

    /**
     * Set the new MarkerOptions with updated icon field
     *
     * @param markerOptions MarkerOptions
     */
    fun markerSetUp(markerOptions : MarkerOptions)
}
