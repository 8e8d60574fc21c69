/*
 * Runs the given lambda once on a background thread, returning no result.
 */
package com.valrimex.app.utils.asynctasks

import android.os.AsyncTask

class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        handler()
        return null
    }
}
