package com.valrimex.app.utils.logging

import com.valrimex.app.utils.logging.commons.FLALogLevel
import com.valrimex.app.utils.logging.commons.FLALoggerProvider

/**
 * The app's logger: passes each line at or above the set level, and each exception while ERROR
 * is let through, to every added provider in the order they were added.
 */
object FLALogger {

    private val providers = mutableListOf<FLALoggerProvider>()

    /**
     * Lines below this level are dropped; VERBOSE until set.
     */
    var logLevel: FLALogLevel = FLALogLevel.VERBOSE
        private set

    fun setLogLevel(level: FLALogLevel) {
        logLevel = level
    }

    fun addProvider(provider: FLALoggerProvider) {
        synchronized(providers) { providers.add(provider) }
    }

    fun error(tag: String, message: String?) = log(FLALogLevel.ERROR, tag, message)

    fun logException(throwable: Throwable) {
        if (FLALogLevel.ERROR.priority < logLevel.priority) return
        providersSnapshot().forEach { it.logException(throwable) }
    }

    private fun log(level: FLALogLevel, tag: String, message: String?) {
        if (level.priority < logLevel.priority) return
        providersSnapshot().forEach { it.log(level, tag, message ?: "null") }
    }

    private fun providersSnapshot(): List<FLALoggerProvider> = synchronized(providers) { providers.toList() }
}
