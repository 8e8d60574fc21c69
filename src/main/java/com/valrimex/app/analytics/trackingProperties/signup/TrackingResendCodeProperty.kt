/*
 * Defines the only property of a resend-code tracking event, which reports an attempt count under
 * the key attemptsDuringSession.
 */
package com.valrimex.app.analytics.trackingProperties.signup

import com.valrimex.app.analytics.trackingProperties.TrackableProperty

sealed class TrackingResendCodeProperty: TrackableProperty {
    override val description
        get() = when(this) {
            is AttemptsDuringSession -> "attemptsDuringSession"
        }

    /**
     * The key differs from the field name numberOfAttempts, and the value is the raw Int, boxed as
     * Any?.
     */
    override val value: Any?
        get() = when(this) {
            is AttemptsDuringSession -> this.numberOfAttempts
        }

    data class AttemptsDuringSession(val numberOfAttempts: Int) : TrackingResendCodeProperty()
}
