/*
 * Holds a single lazily created, process-wide pair of LiveData channels, built under
 * double-checked locking, through which login and authentication-status changes are posted and
 * observed.
 */
package com.valrimex.app.global

import androidx.lifecycle.MutableLiveData
import com.valrimex.app.model.authentication.AuthenticationStatus
import com.valrimex.app.model.user.User

class GlobalSignals private constructor() {
    val loggedIn = MutableLiveData<User>()
    val authenticationChange = MutableLiveData<AuthenticationStatus>()

    companion object {
        @Volatile private var instace: GlobalSignals? = null

        val instance: GlobalSignals
            get() = instace ?: synchronized(this) {
                instace ?: GlobalSignals().also { instace = it }
            }
    }
}
