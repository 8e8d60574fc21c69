package com.valrimex.app.utils.logging.commons

import android.util.Log

/**
 * Levels from the most to the least verbose; priority is the matching android.util.Log priority.
 */
enum class FLALogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}
