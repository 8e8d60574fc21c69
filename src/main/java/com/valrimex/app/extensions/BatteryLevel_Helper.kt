/*
 * Picks a battery icon from the charge level and the rent state, so each level has a plain icon
 * and a rented icon.
 */
package com.valrimex.app.extensions

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.valrimex.app.R
import com.valrimex.app.fragments.map.BatteryLevel
import com.valrimex.app.fragments.map.RentState

/**
 * NOT_RENTED selects the plain drawable and any other RentState selects the rented one, so MEDIUM
 * while rented gives battery_medium_rented. The result is null if the resource lookup yields none.
 */
fun BatteryLevel.getDrawable(resources: Resources, state: RentState): Drawable? = when (this) {
    BatteryLevel.LOW -> {
        ResourcesCompat.getDrawable(
            resources,
            if (state == RentState.NOT_RENTED) R.drawable.battery_low else R.drawable.battery_low_rented,
            null
        )
    }
    BatteryLevel.MEDIUM -> ResourcesCompat.getDrawable(
        resources,
        if (state == RentState.NOT_RENTED) R.drawable.battery_medium else R.drawable.battery_medium_rented,
        null
    )
    BatteryLevel.FULL -> ResourcesCompat.getDrawable(
        resources,
        if (state == RentState.NOT_RENTED) R.drawable.battery_full else R.drawable.battery_full_rented,
        null
    )
}
