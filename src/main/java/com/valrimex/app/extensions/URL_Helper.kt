/*
 * Checks whether a URL matches the deeplink QR formats by splitting its path into segments. It
 * also reads a URL's redirect target on a background task.
 */
package com.valrimex.app.extensions

import android.util.Log
import com.valrimex.app.app.log
import com.valrimex.app.global.GlobalAppConstants
import com.valrimex.app.utils.asynctasks.doAsync
import java.net.HttpURLConnection
import java.net.URL

fun URL.isQRCodeURLFormatValid(): Boolean {
    // Both formats need the deeplink host and a six-character numeric last segment. One or two
    // segments pass, and three pass only when the middle segment is the vehicles component.
    val isDeliveryQRcode = host == GlobalAppConstants.universalDeeplinkHost && lastPathComponent().toIntOrNull() != null && lastPathComponent().length == 6 && (pathComponents().size == 2 || pathComponents().size == 3 && pathComponents()[1] == GlobalAppConstants.universalDeeplinkVehiclesPathComponent)
    val isOfferQRcode = host == GlobalAppConstants.universalDeeplinkHost && lastPathComponent().toIntOrNull() != null && lastPathComponent().length == 6 && (pathComponents().size == 1 || pathComponents().size == 2)
    return isDeliveryQRcode || isOfferQRcode
}
// /123456/vehicle
fun URL.lastPathComponent() : String {
    return path.substringAfterLast("/")
}


// /123456/vehicle => returns the path components, last one first
fun URL.pathComponents() : ArrayList<String> {
    var path = this.path
    val result = arrayListOf<String>()
    // Peels segments off from the right. "/123456/vehicle" gives "vehicle", then "123456", and the
    // loop stops when the leading slash leaves an empty path.
    while (path != ""){
        val lastSegment = path.substringAfterLast("/")
        result.add(lastSegment)
        path = path.substringBeforeLast("/")
    }

    return result
}

fun URL.getFinalURLString(onResult : (String?) -> Unit){
    doAsync {
        val finalURL = try {
            with(openConnection() as HttpURLConnection) {
                // With redirects off, Location is read from the first response.
                instanceFollowRedirects = false
                try {
                    // With no Location header, the URL itself is returned. Failures are logged and
                    // reported as null.
                    getHeaderField("Location")
                            ?: this@getFinalURLString.toString()
                } finally {
                    disconnect()
                }
            }
        }catch (e : Exception){
            log.logException(e)
            log.error("URL+Helper", "Couldn't open connection: ${Log.getStackTraceString(e)}")
            null
        }
        onResult(finalURL)
    }.execute()
}
