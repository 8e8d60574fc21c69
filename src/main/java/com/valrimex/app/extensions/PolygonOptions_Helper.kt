/*
 * Applies stroke and fill colours resolved from resource ids, and makes the polygon clickable only
 * when it is visible.
 */
package com.valrimex.app.extensions

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.PolygonOptions

fun PolygonOptions.configure(context: Context, strokeResource : Int, fillResource : Int, isVisible : Boolean){
    strokeColor(ContextCompat.getColor(context,strokeResource))
    fillColor(ContextCompat.getColor(context,fillResource))
    visible(isVisible)
    clickable(isVisible)
}
