package com.valrimex.app.utils.logging.commons

/**
 * A destination FLALogger hands its lines and exceptions to.
 */
interface FLALoggerProvider {

    fun log(level: FLALogLevel, tag: String, message: String)

    fun logException(throwable: Throwable)
}
