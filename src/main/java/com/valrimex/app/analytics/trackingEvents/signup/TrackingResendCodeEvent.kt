/*
 * Counts code resend requests as the analytics event "resendCode", attaching the running number of
 * events created.
 */
package com.valrimex.app.analytics.trackingEvents.signup

import com.valrimex.app.analytics.trackingEvents.TrackableEvent
import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.valrimex.app.analytics.trackingProperties.signup.TrackingResendCodeProperty

data class TrackingResendCodeEvent(override var properties: ArrayList<TrackableProperty>? = null,
                                   override val eventName: String = "resendCode") : TrackableEvent {

   companion object {
      /**
       * This counter is shared by every instance, and each construction adds one before it is
       * read, so the third event built reports 3.
       */
      var numberOfAttempts: Int = 0
   }

   init {
      val propertiesList = ArrayList<TrackableProperty>()
      numberOfAttempts += 1
      propertiesList.add(TrackingResendCodeProperty.AttemptsDuringSession(numberOfAttempts))
      properties = propertiesList
   }
}
