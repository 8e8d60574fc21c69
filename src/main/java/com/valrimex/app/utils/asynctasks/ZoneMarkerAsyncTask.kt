/*
 * Downloads an image from a URL off the main thread, scales it to a square map marker icon, sets
 * that icon on the given MarkerOptions and hands them back through ZoneMarkerCallback. The caller
 * passes the URL as the first execute argument, and the callback runs only when the download
 * produced a decoded bitmap.
 */
package com.valrimex.app.utils.asynctasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions

import java.net.URL

import kotlin.math.roundToInt

class ZoneMarkerAsyncTask(private val markerCallback: ZoneMarkerCallback,
                          private val markerOptions: MarkerOptions,
                          private val density: Float) : AsyncTask<String, Unit, Bitmap>() {

    override fun doInBackground(vararg params: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(params[0])
            bitmap = url.openStream().use { stream -> BitmapFactory.decodeStream(stream) }
        } catch (e: Exception) {
            // A failed download leaves the bitmap null
        }
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // The side is 50 density-scaled units, so a density of 2.0 gives a 100 by 100 pixel icon.
        val markerSize = (50 * density).roundToInt()
        result?.let {
            val resized = Bitmap.createScaledBitmap(it, markerSize, markerSize, false)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resized))
            markerCallback.markerSetUp(markerOptions)
        }
    }
}
