/*
 * Gives each line the android.util.Log priority of its level, so logcat filters by that level;
 * exceptions go at error priority under one fixed tag.
 */
package com.valrimex.app.utils.logging.loggers

import android.util.Log
import com.valrimex.app.utils.logging.commons.FLALogLevel
import com.valrimex.app.utils.logging.commons.FLALoggerProvider

/**
 * Writes to the device log (logcat) through android.util.Log.
 */
class FLADefaultLogger : FLALoggerProvider {

    override fun log(level: FLALogLevel, tag: String, message: String) {
        Log.println(level.priority, tag, message)
    }

    override fun logException(throwable: Throwable) {
        // The throwable's stack trace follows its toString line.
        Log.e(TAG, throwable.toString(), throwable)
    }

    private companion object {
        const val TAG = "FLALogger"
    }
}
