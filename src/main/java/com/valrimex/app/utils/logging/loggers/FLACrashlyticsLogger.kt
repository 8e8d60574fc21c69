package com.valrimex.app.utils.logging.loggers

import com.crashlytics.android.Crashlytics
import com.valrimex.app.utils.logging.commons.FLALogLevel
import com.valrimex.app.utils.logging.commons.FLALoggerProvider

/**
 * Hands lines and exceptions on to Crashlytics, where they go with the next crash report.
 */
class FLACrashlyticsLogger : FLALoggerProvider {

    override fun log(level: FLALogLevel, tag: String, message: String) {
        Crashlytics.log(level.priority, tag, message)
    }

    override fun logException(throwable: Throwable) {
        Crashlytics.logException(throwable)
    }
}
